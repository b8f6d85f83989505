/*
 * Declares the text setting netelip_token with an empty default and maxLength 100, the largest
 * limit shown. Its label is the literal "Token" rather than a Messages lookup.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyTokenSetting extends Setting
{
	public TelephonyTokenSetting(DatabaseSession session)
	{
		super(4,"netelip_token","Token",new TextValue(""));
		maxLength=100;
	}
}
