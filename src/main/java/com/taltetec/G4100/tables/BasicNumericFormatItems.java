/*
 * Lists four numeric format samples as literal strings under "ti_formatos_numericos", differing
 * only in their decimal and grouping separators. NumericFormatItems uses the same key and starts
 * with these four.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class BasicNumericFormatItems extends ListaTipo {
	private BasicNumericFormatItems() {
		super("ti_formatos_numericos", Messages.get("formatosNumericos"));
		addItem(new TextValue("1000.00"));
		addItem(new TextValue("1000,00"));
		addItem(new TextValue("1,000.00"));
		addItem(new TextValue("1.000,00"));
	}

	public static BasicNumericFormatItems getInstance() {
		return new BasicNumericFormatItems();
	}
}
