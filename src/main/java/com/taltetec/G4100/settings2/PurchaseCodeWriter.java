/*
 * Required boolean setting under key cont_fac_c_esc_codigo, defaulting to true, labelled with the
 * escribir1 message filled with the localized codigo text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseCodeWriter extends Setting {

	public PurchaseCodeWriter(DatabaseSession session) {
		super(
			0,
			"cont_fac_c_esc_codigo",
			Messages.format("escribir1", new String[]{Messages.get("codigo")}),
			new BooleanValue(true)
		);
		required = true;
	}

}
