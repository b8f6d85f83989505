/*
 * Boolean setting "pie_alto_compras_ventas", default false, labelled with the localized "pieAlto"
 * text and given no extra flags.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class HighFooterPurchaseSalesParam extends Setting {

	public HighFooterPurchaseSalesParam(
		DatabaseSession session
	) {
		super(
			0,
			"pie_alto_compras_ventas",
			Messages.get("pieAlto"),
			new BooleanValue(false)
		);
	}
}
