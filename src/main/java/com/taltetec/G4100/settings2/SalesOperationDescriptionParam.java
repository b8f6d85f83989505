/*
 * Declares a required text setting under descripcion_operacion_ventas whose default is itself the
 * localized venta message, resolved once when the setting is constructed.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class SalesOperationDescriptionParam extends Setting {

	public SalesOperationDescriptionParam(DatabaseSession session) {
		super(10, "descripcion_operacion_ventas", Messages.get("ventas"), new TextValue(Messages.get("venta")));
		required = true;
	}

}
