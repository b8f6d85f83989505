/*
 * Boolean setting "usar_lotes_ventas", false by default, labelled with the localized
 * "usarLotesEnVentas" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class UseLotsSales extends Setting {
	public UseLotsSales(DatabaseSession s) {
		super(0, "usar_lotes_ventas", Messages.get("usarLotesEnVentas"),
			new BooleanValue(false));
	}
}
