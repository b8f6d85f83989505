/*
 * Defines the two-entry list keyed "ti_gestionar_ventas_datos_cabecera", choosing header data from
 * documents or from the supplier. Its title joins two message texts with " - ".
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class SalesHeaderDataItems extends ListaTipo {
	private SalesHeaderDataItems() {
		super("ti_gestionar_ventas_datos_cabecera", Messages.get("gestionar") + " - " + Messages.get("datosCabecera"));
		addItem(new TextValue(Messages.get("desdeDocumentos")));
		addItem(new TextValue(Messages.get("desdeProveedor")));
	}
	
	public static SalesHeaderDataItems getInstance() {
		return new SalesHeaderDataItems();
	}
}
