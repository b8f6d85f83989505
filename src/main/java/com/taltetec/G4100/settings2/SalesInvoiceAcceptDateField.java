/*
 * Defines a boolean setting stored under campo_fecha_aceptacion_fac_v, defaulting to false. Its
 * caption fills the campoFechaAceptacionEn1 pattern with the facturas message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesInvoiceAcceptDateField extends Setting {
	public SalesInvoiceAcceptDateField(DatabaseSession session) {
		super(0, "campo_fecha_aceptacion_fac_v", 
				Messages.format("campoFechaAceptacionEn1", new String[] {Messages.get("facturas")}), new BooleanValue(false));
	}
}
