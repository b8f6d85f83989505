/*
 * Defines a boolean setting stored under campo_fecha_aceptacion_alb_v, defaulting to false. Its
 * caption fills the campoFechaAceptacionEn1 pattern with the albaranes message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesDeliveryAcceptDateField extends Setting {
	public SalesDeliveryAcceptDateField(DatabaseSession session) {
		super(0, "campo_fecha_aceptacion_alb_v", 
				Messages.format("campoFechaAceptacionEn1", new String[] {Messages.get("albaranes")}), new BooleanValue(false));
	}
}
