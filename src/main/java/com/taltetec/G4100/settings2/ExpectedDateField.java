/*
 * Defines a boolean setting stored under campo_fecha_prevista_en_compras_ventas, defaulting to
 * false and captioned by the message with the same name in camel case.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ExpectedDateField extends Setting {
	public ExpectedDateField(DatabaseSession session) {
		super(0, "campo_fecha_prevista_en_compras_ventas", 
				Messages.get("campoFechaPrevistaEnComprasVentas"), new BooleanValue(false));
	}
}
