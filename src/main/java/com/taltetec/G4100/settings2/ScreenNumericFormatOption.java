/*
 * Defines the list setting formato_numerico_pantalla with a default of 4 and its panel taken from
 * BasicNumericFormatItems.getInstance(). The printed counterpart defaults to 1 and uses
 * NumericFormatItems.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.BasicNumericFormatItems;
import com.taltetec.G4100.app.text.Messages;

public class ScreenNumericFormatOption extends AbstractListSetting {
	
	public ScreenNumericFormatOption(DatabaseSession session) {
		super(
				session,
				"formato_numerico_pantalla",
				Messages.get("formatoNumericoPantalla"),
				new LongValue(4L)
		);
	}
	
	@Override
	public void apply() {
		panel = BasicNumericFormatItems.getInstance();
	}

}
