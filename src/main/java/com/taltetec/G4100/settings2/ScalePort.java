/*
 * Declares voice-flagged text setting "puerto_bascula", default empty, up to 60 characters,
 * matching the cash drawer port setup.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ScalePort extends Setting
{	
	public ScalePort(DatabaseSession es)
	{
		super(4, "puerto_bascula", Messages.get("puerto"), new TextValue(""));
		maxLength = 60;
		voice = true;
	}
}
