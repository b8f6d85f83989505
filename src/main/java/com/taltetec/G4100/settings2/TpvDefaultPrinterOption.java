/*
 * Defines the text setting impresora_defecto_tpv, passing 7 first like the other printer options,
 * with an empty default and the voice flag. Its caption, normal, matches the one in
 * TpvDefaultFormatOption.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvDefaultPrinterOption extends Setting {

	public TpvDefaultPrinterOption(DatabaseSession session) {
		super(
				7,
				"impresora_defecto_tpv",
				Messages.get("normal"),
				new TextValue("")
		);
		voice = true;
	}

}
