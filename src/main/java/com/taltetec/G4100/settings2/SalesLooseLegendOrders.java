/*
 * Defines the required boolean setting gestionar_ventas_leyendas_sueltos_ped with a default of
 * false. Its caption joins the agregarLeyendaEnDocumentosSueltos text and the pedidos text with ":
 * ".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesLooseLegendOrders extends Setting {
	
	public SalesLooseLegendOrders(DatabaseSession session) {
		super(
				0,
				"gestionar_ventas_leyendas_sueltos_ped",
				Messages.get("agregarLeyendaEnDocumentosSueltos") + ": " +
						Messages.get("pedidos"),
				new BooleanValue(false));
		required = true;
	}

}
