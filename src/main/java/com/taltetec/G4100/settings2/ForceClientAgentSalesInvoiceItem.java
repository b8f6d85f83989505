/*
 * Boolean setting stored under forzar_agente_cliente_facturas_ventas, false by default, with its
 * label taken from the forzarAgenteClienteFacturasVentas message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ForceClientAgentSalesInvoiceItem extends Setting {

	public ForceClientAgentSalesInvoiceItem(DatabaseSession session) {
		super(0, "forzar_agente_cliente_facturas_ventas", Messages.get("forzarAgenteClienteFacturasVentas"), new BooleanValue(false));
	}

}
