/*
 * Defines the list setting formato_numerico_impreso with a default of 1 and its panel taken from
 * NumericFormatItems.getInstance(). The screen counterpart uses BasicNumericFormatItems and a
 * default of 4 instead.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.NumericFormatItems;
import com.taltetec.G4100.app.text.Messages;

public class PrintedNumericFormatOption extends AbstractListSetting {
	
	public PrintedNumericFormatOption(DatabaseSession session) {
		super(
				session,
				"formato_numerico_impreso",
				Messages.get("formatoNumericoImpreso"),
				new LongValue(1L)
		);
	}
	
	@Override
	public void apply() {
		panel = NumericFormatItems.getInstance();
	}

}
