/*
 * Defines a boolean setting stored under campo_fecha_aceptacion_pre_v, defaulting to true. Its
 * caption fills the campoFechaAceptacionEn1 pattern with the presupuestos message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesQuoteAcceptDateField extends Setting {
	public SalesQuoteAcceptDateField(DatabaseSession session) {
		super(0, "campo_fecha_aceptacion_pre_v", 
				Messages.format("campoFechaAceptacionEn1", new String[] {Messages.get("presupuestos")}), new BooleanValue(true));
	}
}
