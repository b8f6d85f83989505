/*
 * List setting "precios_calculados_origen_2", default 0, labelled by placing the sale-price text
 * for "2" into the "origenPara1" message; apply() sets panel to PriceBaseItems.getInstance()
 * rather than a Registry list.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.PriceBaseItems;
import com.taltetec.G4100.app.text.Messages;

public class CalculatedPrice2OriginParam extends AbstractListSetting {

	public CalculatedPrice2OriginParam(
		DatabaseSession session
	) {
		super(
			session,
			"precios_calculados_origen_2",
			Messages.format(
				"origenPara1",
				new String[] {
					Messages.format(
						"precioDeVenta1",
						new String[] {"2"}
					)
				}
			),
			new LongValue(0L)
		);
	}

	@Override
	public void apply() {
		panel = PriceBaseItems.getInstance();
	}
}
