/*
 * Declares a text setting under digitos_por_nivel_cuentas whose default "1, 2, 3" is a
 * comma-separated list of numbers, labelled by filling estructuraCodigo1 with cuentas.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class DigitsPerLevelAccountsParam extends Setting {

	public DigitsPerLevelAccountsParam(DatabaseSession session) {
		super(3, "digitos_por_nivel_cuentas", Messages.format("estructuraCodigo1", new String[] { Messages.get("cuentas") }), new TextValue("1, 2, 3"));
	}

}
