/*
 * Hidden list setting stored under intro_lineas_compras_precio_1, defaulting to LongValue 0, with
 * its choices from PriceBaseItems.getInstance().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.PriceBaseItems;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseLinesPrice1Item extends AbstractListSetting {

	public PurchaseLinesPrice1Item(DatabaseSession session) {
		// Its label is the same as PurchaseLinesPrice2Item's label, so only the stored key tells
		// the two settings apart.
		super(session, "intro_lineas_compras_precio_1", Messages.format("mostrar1", new String[] {Messages.get("precio")}), new LongValue(0L));
		hidden = true;
	}

	@Override
	public void apply() {
		panel = PriceBaseItems.getInstance();
	}

}
