/*
 * Defines a boolean setting stored under campo_tipo_en_compras_ventas, defaulting to false and
 * captioned by the campoTipoEnComprasVentas message, with leading argument 0.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class TypeComprasVentasField extends Setting {
	public TypeComprasVentasField(DatabaseSession session) {
		super(0, "campo_tipo_en_compras_ventas", 
				Messages.get("campoTipoEnComprasVentas"), new BooleanValue(false));
	}
}
