package com.taltetec.G4100.settings2;

import com.taltetec.G4100.base.access.DatabaseSession;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.tables.PriceBaseItems;
import com.taltetec.G4100.base.text.Messages;

/**
 * Second of five price-origin settings; the key suffix and the precioDeVenta1 argument both carry
 * 2.
 */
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
