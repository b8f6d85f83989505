/*
 * Declares the hidden integer setting orientacion_impresion with default 1 and maxLength 1. Unlike
 * the decimals and price-count settings, it sets no minimum or maximum.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.IntValue;

public class PrintOrientationSetting extends Setting
{
	public PrintOrientationSetting(DatabaseSession session)
	{
		super(2,"orientacion_impresion",Messages.get("orientacion"),new IntValue(1));
		maxLength=1;
		hidden=true;
	}
}
