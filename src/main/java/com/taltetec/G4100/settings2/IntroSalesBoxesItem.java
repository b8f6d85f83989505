/*
 * Boolean sales line-entry setting stored under intro_lineas_ventas_cajas, false by default, and
 * marked hidden and required.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class IntroSalesBoxesItem extends Setting {

	public IntroSalesBoxesItem(DatabaseSession session) {
		super(0, "intro_lineas_ventas_cajas", Messages.get("usarCajas"), new BooleanValue(false));
		hidden = true;
		required = true;
	}

}
