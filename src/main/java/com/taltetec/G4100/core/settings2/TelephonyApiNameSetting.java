package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.base.access.DatabaseSession;
import com.taltetec.G4100.base.text.Messages;
import com.taltetec.G4100.core.datetime.TextValue;

/**
 * Capped at 30 characters, the same limit as the display name and display phone.
 */
public class TelephonyApiNameSetting extends Setting
{
	public TelephonyApiNameSetting(DatabaseSession session)
	{
		super(4,"netelip_nombre_api",Messages.get("nombreAPI"),new TextValue(""));
		maxLength=30;
	}
}
