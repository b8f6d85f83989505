/*
 * Declares a text setting under digitos_por_nivel_familia whose default "2, 2, 2" is a
 * comma-separated list of numbers, labelled by filling estructuraCodigo1 with familias.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class DigitsPerLevelFamiliesParam extends Setting {

	public DigitsPerLevelFamiliesParam(DatabaseSession session) {
		super(3, "digitos_por_nivel_familia", Messages.format("estructuraCodigo1", new String[] { Messages.get("familias") }), new TextValue("2, 2, 2"));
	}

}
