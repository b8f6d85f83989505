/*
 * Defines the required boolean setting gestionar_ventas_leyendas_sueltos_pre with a default of
 * false. Its caption joins the agregarLeyendaEnDocumentosSueltos text and the presupuestos text
 * with ": ".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesLooseLegendQuotes extends Setting {
	
	public SalesLooseLegendQuotes(DatabaseSession session) {
		super(
				0,
				"gestionar_ventas_leyendas_sueltos_pre",
				Messages.get("agregarLeyendaEnDocumentosSueltos") + ": " +
						Messages.get("presupuestos"),
				new BooleanValue(false));
		required = true;
	}

}
