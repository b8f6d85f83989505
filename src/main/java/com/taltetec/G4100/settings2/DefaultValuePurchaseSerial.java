/*
 * Boolean setting "valor_defecto_serial_compras", false by default. Its label argument joins the
 * serial-required and purchases texts with " - " before the "valorPorDefectoPara1" template is
 * applied.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultValuePurchaseSerial extends Setting {
	public DefaultValuePurchaseSerial(DatabaseSession s) {
		super(0, "valor_defecto_serial_compras",
			Messages.format("valorPorDefectoPara1", new String[] { Messages.get("serialObligatorio") + " - "
				+ Messages.get("compras") }), new BooleanValue(false));
	}
}
