/*
 * Declares the integer setting longitud_articulos_decimales, which defaults to 2 and is bounded
 * from 0 through 6. The constructor never reads its session argument.
 */
package com.taltetec.G4100.core.settings2;

import com.taltetec.G4100.settings2.Setting;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.IntValue;

public class ArticleLengthDecimalsSetting extends Setting
{
	public ArticleLengthDecimalsSetting(DatabaseSession session)
	{
		super(2,"longitud_articulos_decimales",Messages.get("decimales"),new IntValue(2));
		minimum=0;
		maximum=6;
		maxLength=2;
	}
}
