/*
 * Defines the text setting impresora_caracteres_impresora, passing 7 as the first superclass
 * argument, with an empty default text and the voice flag set.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PrinterCharactersOption extends Setting {
	
	public PrinterCharactersOption(DatabaseSession session) {
		super(
				7,
				"impresora_caracteres_impresora",
				Messages.get("impresora"),
				new TextValue("")
		);
		voice = true;
	}

}
