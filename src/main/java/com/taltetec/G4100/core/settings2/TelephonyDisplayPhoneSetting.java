/*
 * Declares the text setting netelip_telefono_mostrar, empty by default with maxLength 30. It is
 * stored as text rather than as a number, labelled with telefonoMostrar.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyDisplayPhoneSetting extends Setting
{
	public TelephonyDisplayPhoneSetting(DatabaseSession session)
	{
		super(4,"netelip_telefono_mostrar",Messages.get("telefonoMostrar"),new TextValue(""));
		maxLength=30;
	}
}
