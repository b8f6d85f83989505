/*
 * Boolean setting "tpv_genera_pedidos", default false and hidden, labelled with the localized
 * "pedidos" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvGenerateOrdersParam extends Setting {

	public TpvGenerateOrdersParam(
		DatabaseSession session
	) {
		super(
			0,
			"tpv_genera_pedidos",
			Messages.get("pedidos"),
			new BooleanValue(false)
		);

		hidden = true;
	}
}
