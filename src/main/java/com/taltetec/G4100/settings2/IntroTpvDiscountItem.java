/*
 * Hidden list setting stored under intro_lineas_tpv_descuento, defaulting to LongValue 2 and not
 * required.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LinePriceTypes;
import com.taltetec.G4100.app.text.Messages;

public class IntroTpvDiscountItem extends AbstractListSetting {

	public IntroTpvDiscountItem(DatabaseSession session) {
		super(session, "intro_lineas_tpv_descuento", Messages.get("descuento"), new LongValue(2L));
		hidden = true;
	}

	@Override
	public void apply() {
		// The choices come from LinePriceTypes, not LineDiscountTypes, so it shares its list with
		// the point-of-sale price and quantity settings.
		panel = LinePriceTypes.create();
	}

}
