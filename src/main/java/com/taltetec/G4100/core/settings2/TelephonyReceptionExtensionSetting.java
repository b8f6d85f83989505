/*
 * Declares the text setting netelip_extension_recepcion with an empty default and maxLength 40.
 * The plural extensionesRecepcion label leaves room for more than one entry.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyReceptionExtensionSetting extends Setting
{
	public TelephonyReceptionExtensionSetting(DatabaseSession session)
	{
		super(4,"netelip_extension_recepcion",Messages.get("extensionesRecepcion"),new TextValue(""));
		maxLength=40;
	}
}
