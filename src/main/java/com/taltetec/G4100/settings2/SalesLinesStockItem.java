/*
 * Boolean sales line setting stored under intro_lineas_ventas_existencias, false by default,
 * hidden and required, with its label from mostrar1 filled with existencias.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesLinesStockItem extends Setting {

	public SalesLinesStockItem(DatabaseSession session) {
		super(0, "intro_lineas_ventas_existencias", Messages.format("mostrar1", new String[] {Messages.get("existencias")}), new BooleanValue(false));
		hidden = true;
		required = true;
	}

}
