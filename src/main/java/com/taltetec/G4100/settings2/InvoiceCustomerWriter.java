/*
 * Required boolean setting under key cont_fac_esc_cliente, defaulting to false, labelled with the
 * escribir1 message filled with the localized cliente text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceCustomerWriter extends Setting {

	public InvoiceCustomerWriter(DatabaseSession session) {
		super(
			0,
			"cont_fac_esc_cliente",
			Messages.format("escribir1", new String[]{Messages.get("cliente")}),
			new BooleanValue(false)
		);
		required = true;
	}

}
