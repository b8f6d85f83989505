/*
 * Defines the text setting impresora_regalo_tpv, passing 7 first like the other printer options,
 * with an empty default and the voice flag. Its caption, regalo, matches TpvGiftFormatOption.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvGiftPrinterOption extends Setting {

	public TpvGiftPrinterOption(DatabaseSession session) {
		super(
				7,
				"impresora_regalo_tpv",
				Messages.get("regalo"),
				new TextValue("")
		);
		voice = true;
	}

}
