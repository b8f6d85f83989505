/*
 * Boolean setting "poner_a_cero_prop_de_compra_nega", default true, with no extra flags, labelled
 * with the localized "ponerACeroPropuestasDeComprasNegativas" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ZeroPurchaseProposalsParam extends Setting {

	public ZeroPurchaseProposalsParam(
		DatabaseSession session
	) {
		super(
			0,
			"poner_a_cero_prop_de_compra_nega",
			Messages.get("ponerACeroPropuestasDeComprasNegativas"),
			new BooleanValue(true)
		);
	}
}
