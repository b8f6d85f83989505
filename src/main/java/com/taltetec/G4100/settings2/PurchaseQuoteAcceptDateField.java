/*
 * Defines a boolean setting stored under campo_fecha_aceptacion_pre_c, defaulting to true. Its
 * caption fills the campoFechaAceptacionEn1 pattern with the presupuestosDeCompras message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseQuoteAcceptDateField extends Setting {
	public PurchaseQuoteAcceptDateField(DatabaseSession session) {
		super(0, "campo_fecha_aceptacion_pre_c", 
				Messages.format("campoFechaAceptacionEn1", new String[] {Messages.get("presupuestosDeCompras")}), new BooleanValue(true));
	}
}
