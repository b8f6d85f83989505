/*
 * Declares a required text setting under descripcion_operacion_gastos whose default is itself the
 * localized gasto message, resolved once when the setting is constructed.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ExpenseOperationDescriptionParam extends Setting {

	public ExpenseOperationDescriptionParam(DatabaseSession session) {
		super(10, "descripcion_operacion_gastos", Messages.get("gastos"), new TextValue(Messages.get("gasto")));
		required = true;
	}

}
