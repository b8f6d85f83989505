/*
 * Defines the hidden boolean setting intro_lineas_compras_desglose_almacen with a default of
 * false. Its caption nests two message formats: the almacen text fills desglosePor1, and that
 * result in turn fills mostrar1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseLinesWarehouseBreakdownOption extends Setting {

	public PurchaseLinesWarehouseBreakdownOption(DatabaseSession session) {
		super(
				0,
				"intro_lineas_compras_desglose_almacen",
				Messages.format(
						"mostrar1",
						new String[] { Messages.format(
								"desglosePor1",
								new String[] { Messages.get("almacen") }
						) }
				),
				new BooleanValue(false)
		);
		hidden = true;
	}

}
