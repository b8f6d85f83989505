/*
 * Declares the text setting netelip_clave_drive with an empty default. Its label prefixes the
 * clave message with "Drive: ", and maxLength is 50, wider than the Drive user's 30.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyDrivePasswordSetting extends Setting
{
	public TelephonyDrivePasswordSetting(DatabaseSession session)
	{
		super(4,"netelip_clave_drive","Drive: "+Messages.get("clave"),new TextValue(""));
		maxLength=50;
	}
}
