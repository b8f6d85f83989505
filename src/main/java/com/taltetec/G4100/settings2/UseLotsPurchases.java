/*
 * Boolean setting "usar_lotes_compras", false by default, labelled with the localized
 * "usarLotesEnCompras" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class UseLotsPurchases extends Setting {
	public UseLotsPurchases(DatabaseSession s) {
		super(0, "usar_lotes_compras", Messages.get("usarLotesEnCompras"),
			new BooleanValue(false));
	}
}
