/*
 * Declares a required text setting under descripcion_operacion_compras whose default is itself the
 * localized compra message, resolved once when the setting is constructed.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseOperationDescriptionParam extends Setting {

	public PurchaseOperationDescriptionParam(DatabaseSession session) {
		super(10, "descripcion_operacion_compras", Messages.get("compras"), new TextValue(Messages.get("compra")));
		required = true;
	}

}
