/*
 * Boolean sales line-entry setting stored under intro_lineas_ventas_poner_cant_1, hidden and
 * required, and, unlike its sibling sales booleans, true by default.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class IntroSalesDefaultQuantityOneItem extends Setting {

	public IntroSalesDefaultQuantityOneItem(DatabaseSession session) {
		super(0, "intro_lineas_ventas_poner_cant_1", Messages.get("ponerCantidadPorOmision"), new BooleanValue(true));
		hidden = true;
		required = true;
	}

}
