/*
 * Required boolean setting under key cont_fac_esc_referencia, defaulting to true, labelled with
 * the escribir1 message filled with the localized referenciaExterna text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceExternalReferenceWriter extends Setting {

	public InvoiceExternalReferenceWriter(DatabaseSession session) {
		super(
			0,
			"cont_fac_esc_referencia",
			Messages.format("escribir1", new String[]{Messages.get("referenciaExterna")}),
			new BooleanValue(true)
		);
		required = true;
	}

}
