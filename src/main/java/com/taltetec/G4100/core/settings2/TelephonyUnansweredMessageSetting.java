/*
 * Declares the text setting netelip_mensaje_no_atendida with an empty default. Like the other
 * netelip messages, it passes 10 to super and sets no maxLength.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyUnansweredMessageSetting extends Setting
{
	public TelephonyUnansweredMessageSetting(DatabaseSession session)
	{
		super(10,"netelip_mensaje_no_atendida",Messages.get("mensajeNoAtendida"),new TextValue(""));
	}
}
