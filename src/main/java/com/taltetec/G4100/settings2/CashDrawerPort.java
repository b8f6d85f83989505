/*
 * Declares voice-flagged text setting "puerto_portamonedas", default empty, up to 60 characters,
 * labelled with the "puerto" message like the scale port.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CashDrawerPort extends Setting
{
	public CashDrawerPort(DatabaseSession es)
	{
		super(4, "puerto_portamonedas", Messages.get("puerto"), new TextValue(""));
		maxLength = 60;
		voice = true;
	}
}
