/*
 * Declares the text setting netelip_nombre_mostrar, empty by default with maxLength 30 and
 * labelled with nombreMostrar. The session argument is never read.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyDisplayNameSetting extends Setting
{
	public TelephonyDisplayNameSetting(DatabaseSession session)
	{
		super(4,"netelip_nombre_mostrar",Messages.get("nombreMostrar"),new TextValue(""));
		maxLength=30;
	}
}
