/*
 * Boolean sales line-entry setting stored under intro_lineas_ventas_permi_cant_0, false by
 * default, and marked both hidden and required.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class IntroSalesAllowZeroQuantityItem extends Setting {

	public IntroSalesAllowZeroQuantityItem(DatabaseSession session) {
		super(0, "intro_lineas_ventas_permi_cant_0", Messages.get("permitirCantidadCero"), new BooleanValue(false));
		hidden = true;
		required = true;
	}

}
