/*
 * Boolean setting "valor_defecto_serial_ventas", false by default. Its label argument joins the
 * serial-required and sales texts with " - " before the template is filled.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultValueSalesSerial extends Setting {
	public DefaultValueSalesSerial(DatabaseSession s) {
		super(0, "valor_defecto_serial_ventas",
			Messages.format("valorPorDefectoPara1", new String[] { Messages.get("serialObligatorio") + " - "
				+ Messages.get("ventas") }), new BooleanValue(false));
	}
}
