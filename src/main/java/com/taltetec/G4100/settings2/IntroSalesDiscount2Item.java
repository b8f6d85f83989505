/*
 * Hidden, required list setting stored under intro_lineas_ventas_descuento_2, with its choices
 * from LineDiscountTypes and a default of LongValue 4.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LineDiscountTypes;
import com.taltetec.G4100.app.text.Messages;

public class IntroSalesDiscount2Item extends AbstractListSetting {

	public IntroSalesDiscount2Item(DatabaseSession session) {
		// The label is the descuento message followed by " 2", which keeps it apart from
		// IntroSalesDiscountItem.
		super(session, "intro_lineas_ventas_descuento_2", Messages.get("descuento") + " 2", new LongValue(4L));
		hidden = true;
		required = true;
	}

	@Override
	public void apply() {
		panel = LineDiscountTypes.create();
	}

}
