/*
 * Defines the text setting impresora_extenso_tpv, passing 7 as the first superclass argument, with
 * an empty default text and the voice flag. Its caption, extenso, matches
 * TpvExtensiveFormatOption.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvExtensivePrinterOption extends Setting {

	public TpvExtensivePrinterOption(DatabaseSession session) {
		super(
				7,
				"impresora_extenso_tpv",
				Messages.get("extenso"),
				new TextValue("")
		);
		voice = true;
	}

}
