/*
 * Extends the four samples of BasicNumericFormatItems, under the same "ti_formatos_numericos" key,
 * with seven variants that state a decimal count: four with 2 decimals and three with 0.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class NumericFormatItems extends ListaTipo {
	private NumericFormatItems() {
		super("ti_formatos_numericos", Messages.get("formatosNumericos"));
		addItem(new TextValue("1000.00"));
		addItem(new TextValue("1000,00"));
		addItem(new TextValue("1,000.00"));
		addItem(new TextValue("1.000,00"));
		// Each of these labels is a literal sample plus a bracketed count, built from a literal
		// digit and the localized "decimales" text.
		addItem(new TextValue("1000.00 (2 " + Messages.get("decimales") + ")"));
		addItem(new TextValue("1000,00 (2 " + Messages.get("decimales") + ")"));
		addItem(new TextValue("1,000.00 (2 " + Messages.get("decimales") + ")"));
		addItem(new TextValue("1.000,00 (2 " + Messages.get("decimales") + ")"));
		addItem(new TextValue("1000 (0 " + Messages.get("decimales") + ")"));
		addItem(new TextValue("1,000 (0 " + Messages.get("decimales") + ")"));
		addItem(new TextValue("1.000 (0 " + Messages.get("decimales") + ")"));
	}

	public static NumericFormatItems getInstance() {
		return new NumericFormatItems();
	}
}
