/*
 * Hidden, required list setting stored under intro_lineas_ventas_descuento, with its choices from
 * LineDiscountTypes and a default of LongValue 3.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LineDiscountTypes;
import com.taltetec.G4100.app.text.Messages;

public class IntroSalesDiscountItem extends AbstractListSetting {

	public IntroSalesDiscountItem(DatabaseSession session) {
		// The default is 3 here and 4 in the second discount setting, even though both list the
		// same LineDiscountTypes choices.
		super(session, "intro_lineas_ventas_descuento", Messages.get("descuento"), new LongValue(3L));
		hidden = true;
		required = true;
	}

	@Override
	public void apply() {
		panel = LineDiscountTypes.create();
	}

}
