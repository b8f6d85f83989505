/*
 * Boolean setting "tpv_genera_facturas", default false and hidden, labelled with the localized
 * "facturas" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvGenerateInvoicesParam extends Setting {

	public TpvGenerateInvoicesParam(
		DatabaseSession session
	) {
		super(
			0,
			"tpv_genera_facturas",
			Messages.get("facturas"),
			new BooleanValue(false)
		);

		hidden = true;
	}
}
