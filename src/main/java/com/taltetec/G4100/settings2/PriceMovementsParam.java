/*
 * Boolean setting "precios_movimientos_articulos", default true, hidden and required; its label
 * puts the item-movements text into the "preciosEn1" message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PriceMovementsParam extends Setting {

	public PriceMovementsParam(
		DatabaseSession session
	) {
		super(
			0,
			"precios_movimientos_articulos",
			Messages.format(
				"preciosEn1",
				new String[] {
					Messages.get("movimientosDeArticulo")
				}
			),
			new BooleanValue(true)
		);

		hidden = true;
		required = true;
	}
}
