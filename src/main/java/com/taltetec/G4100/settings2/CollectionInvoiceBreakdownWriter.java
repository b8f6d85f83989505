/*
 * Required boolean setting under key cont_cob_desglose_facturas, defaulting to false, labelled
 * with the desglosePor1 message filled with the localized facturas text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class CollectionInvoiceBreakdownWriter extends Setting {

	public CollectionInvoiceBreakdownWriter(DatabaseSession session) {
		super(
			0,
			"cont_cob_desglose_facturas",
			Messages.format("desglosePor1", new String[]{Messages.get("facturas")}),
			new BooleanValue(false)
		);
		required = true;
	}

}
