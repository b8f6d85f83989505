/*
 * Boolean sales line-entry setting stored under intro_lineas_ventas_calc_unidades, false by
 * default, and marked hidden and required.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class IntroSalesUnitCalcItem extends Setting {

	public IntroSalesUnitCalcItem(DatabaseSession session) {
		super(0, "intro_lineas_ventas_calc_unidades", Messages.get("calcularCantidadDesdeUnidades"), new BooleanValue(false));
		hidden = true;
		required = true;
	}

}
