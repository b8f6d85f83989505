/*
 * Declares the text setting netelip_mensaje_fuera_horario with an empty default. Like the other
 * netelip message settings, it passes 10 to super and leaves maxLength unset.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyOutOfHoursMessageSetting extends Setting
{
	public TelephonyOutOfHoursMessageSetting(DatabaseSession session)
	{
		super(10,"netelip_mensaje_fuera_horario",Messages.get("mensajeFueraHorario"),new TextValue(""));
	}
}
