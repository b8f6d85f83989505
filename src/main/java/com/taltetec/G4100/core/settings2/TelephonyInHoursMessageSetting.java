/*
 * Declares the text setting netelip_mensaje_en_horario with an empty default. It passes 10 rather
 * than 4 to super and sets no maxLength, unlike the short netelip text fields.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyInHoursMessageSetting extends Setting
{
	public TelephonyInHoursMessageSetting(DatabaseSession session)
	{
		super(10,"netelip_mensaje_en_horario",Messages.get("mensajeEnHorario"),new TextValue(""));
	}
}
