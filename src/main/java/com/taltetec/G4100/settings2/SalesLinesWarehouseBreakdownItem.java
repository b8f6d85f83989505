/*
 * Boolean sales line setting stored under intro_lineas_ventas_desglose_almacen, false by default,
 * and marked hidden and required.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesLinesWarehouseBreakdownItem extends Setting {

	public SalesLinesWarehouseBreakdownItem(DatabaseSession session) {
		// The label nests two formats: desglosePor1 is filled with almacen, and that text becomes
		// the one argument of mostrar1.
		super(0, "intro_lineas_ventas_desglose_almacen", Messages.format("mostrar1", new String[] {Messages.format("desglosePor1", new String[] {Messages.get("almacen")})}), new BooleanValue(false));
		hidden = true;
		required = true;
	}

}
