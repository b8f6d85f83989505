/*
 * Declares the text setting pass_sutil with an empty default and maxLength 30, labelled with the
 * contrasena message.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class SutilPasswordSetting extends Setting
{
	public SutilPasswordSetting(DatabaseSession session)
	{
		super(4,"pass_sutil",Messages.get("contrasena"),new TextValue(""));
		maxLength=30;
	}
}
