/*
 * Declares the text setting netelip_mensaje_bienvenida with an empty default, passing 10 to super
 * as the other netelip message settings do, with no maxLength set.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TelephonyWelcomeMessageSetting extends Setting
{
	public TelephonyWelcomeMessageSetting(DatabaseSession session)
	{
		super(10,"netelip_mensaje_bienvenida",Messages.get("mensajeBienvenida"),new TextValue(""));
	}
}
