/*
 * Boolean sales line-entry setting stored under intro_lineas_ventas_aviso_costo, false by default,
 * hidden and required, with its label made by filling avisoDe1 with the precioBajoCoste message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class IntroSalesCostWarningItem extends Setting {

	public IntroSalesCostWarningItem(DatabaseSession session) {
		super(0, "intro_lineas_ventas_aviso_costo", Messages.format("avisoDe1", new String[] {Messages.get("precioBajoCoste")}), new BooleanValue(false));
		hidden = true;
		required = true;
	}

}
