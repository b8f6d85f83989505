/*
 * Declares the text setting netelip_usuario_drive with an empty default and maxLength 30. Its
 * label prefixes the usuario message with "Drive: ".
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyDriveUserSetting extends Setting
{
	public TelephonyDriveUserSetting(DatabaseSession session)
	{
		super(4,"netelip_usuario_drive","Drive: "+Messages.get("usuario"),new TextValue(""));
		maxLength=30;
	}
}
