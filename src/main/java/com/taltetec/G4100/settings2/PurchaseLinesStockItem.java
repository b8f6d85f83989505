package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Off by default; unlike the sales line settings it does not set required.
 */
public class PurchaseLinesStockItem extends Setting {

	public PurchaseLinesStockItem(DatabaseSession session) {
		super(0, "intro_lineas_compras_existencias", Messages.format("mostrar1", new String[] {Messages.get("existencias")}), new BooleanValue(false));
		hidden = true;
	}

}
