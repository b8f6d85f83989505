/*
 * Declares the print width setting, default 80 in up to three characters, marked hidden and given
 * no minimum or maximum here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class PrintWidthParam extends Setting
{
	public PrintWidthParam(DatabaseSession session)
	{
		super(2,"ancho_impresion",Messages.get("ancho"),
			new IntValue(80));
		maxLength = 3;
		hidden = true;
	}
}
