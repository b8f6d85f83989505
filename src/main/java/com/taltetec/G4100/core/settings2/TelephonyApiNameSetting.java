/*
 * Declares the text setting netelip_nombre_api, empty by default with maxLength 30. Like every
 * netelip setting here, it sets no hidden or required flag.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyApiNameSetting extends Setting
{
	public TelephonyApiNameSetting(DatabaseSession session)
	{
		super(4,"netelip_nombre_api",Messages.get("nombreAPI"),new TextValue(""));
		maxLength=30;
	}
}
