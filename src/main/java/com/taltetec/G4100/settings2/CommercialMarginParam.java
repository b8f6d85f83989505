/*
 * Currency setting "sinli_margen_comercial", default 0 at scale 2, limited to 8 characters; extra
 * is fixed at 2 instead of being read from session config.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.app.text.Messages;

public class CommercialMarginParam extends Setting {

	public CommercialMarginParam(
		DatabaseSession session
	) {
		super(
			8,
			"sinli_margen_comercial",
			Messages.get("margenComercial"),
			new CurrencyValue(
				0L,
				2
			)
		);

		maxLength = 8;
		extra = 2;
	}
}
