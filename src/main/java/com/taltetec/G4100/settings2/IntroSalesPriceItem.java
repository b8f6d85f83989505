package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LinePriceTypes;
import com.taltetec.G4100.app.text.Messages;

/**
 * LinePriceTypes choice starting at 2, same list and default as the point-of-sale price setting,
 * but with required set.
 */
public class IntroSalesPriceItem extends AbstractListSetting {

	public IntroSalesPriceItem(DatabaseSession session) {
		super(session, "intro_lineas_ventas_precio", Messages.get("precio"), new LongValue(2L));
		hidden = true;
		required = true;
	}

	@Override
	public void apply() {
		panel = LinePriceTypes.create();
	}

}
