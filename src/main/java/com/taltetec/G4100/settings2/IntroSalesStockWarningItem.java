/*
 * Boolean sales line-entry setting stored under intro_lineas_ventas_aviso_existencias, false by
 * default, hidden and required, with its label from avisoDe1 filled with existenciasBajoMinimos.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class IntroSalesStockWarningItem extends Setting {

	public IntroSalesStockWarningItem(DatabaseSession session) {
		super(0, "intro_lineas_ventas_aviso_existencias", Messages.format("avisoDe1", new String[] {Messages.get("existenciasBajoMinimos")}), new BooleanValue(false));
		hidden = true;
		required = true;
	}

}
