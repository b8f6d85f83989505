/*
 * Declares the hidden integer setting papel_impresion, which mirrors the orientation setting:
 * default 1, maxLength 1 and no bounds.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.IntValue;

public class PrintPaperSetting extends Setting
{
	public PrintPaperSetting(DatabaseSession session)
	{
		super(2,"papel_impresion",Messages.get("papel"),new IntValue(1));
		maxLength=1;
		hidden=true;
	}
}
