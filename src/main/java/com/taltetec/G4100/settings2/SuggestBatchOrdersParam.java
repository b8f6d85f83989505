/*
 * Boolean setting "sugerir_lote_pedidos", default false, with no extra flags; its label comes from
 * the message key "rellenarLoteEnPedidos".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SuggestBatchOrdersParam extends Setting {

	public SuggestBatchOrdersParam(
		DatabaseSession session
	) {
		super(
			0,
			"sugerir_lote_pedidos",
			Messages.get("rellenarLoteEnPedidos"),
			new BooleanValue(false)
		);
	}
}
