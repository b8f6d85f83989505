/*
 * Defines the two-entry list keyed "ti_gestionar_ventas_cabecera": no grouping, or grouping by
 * supplier.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class SalesHeaderGroupItems extends ListaTipo {
	private SalesHeaderGroupItems() {
		super("ti_gestionar_ventas_cabecera", Messages.get("gestionar") + " - " + Messages.get("cabecera"));
		addItem(new TextValue(Messages.get("noAgrupar")));
		// The supplier label is itself a message, inserted into the placeholder of the
		// "agruparPor1" pattern.
		addItem(new TextValue(Messages.format("agruparPor1", new String[] {Messages.get("proveedor")})));
	}
	
	public static SalesHeaderGroupItems getInstance() {
		return new SalesHeaderGroupItems();
	}
}
