/*
 * Defines the setting iva_libros, passing 8 as the first superclass argument, with a CurrencyValue
 * default and a maxLength of 8. Its extra field is read from the session configuration.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.app.text.Messages;

public class BooksVatOption extends Setting {
	
	public BooksVatOption(DatabaseSession session) {
		super(
				8,
				"iva_libros",
				Messages.format(
						"ivaDe1",
						new String[] { Messages.get("libros") }
				),
				new CurrencyValue((long)400, 0)
		);
		maxLength = 8;
		// The cast throws ClassCastException if the value configured under
		// decimales_porcentaje_iva is not an Integer.
		extra = (Integer)session.config.mapByName("decimales_porcentaje_iva").getValue();
	}

}
