/*
 * Declares a text setting under digitos_por_nivel_archivadores whose default "2, 2, 2" is a
 * comma-separated list of numbers, labelled by filling estructuraCodigo1 with archivadores.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class DigitsPerLevelFilesParam extends Setting {

	public DigitsPerLevelFilesParam(DatabaseSession session) {
		super(3, "digitos_por_nivel_archivadores", Messages.format("estructuraCodigo1", new String[] { Messages.get("archivadores") }), new TextValue("2, 2, 2"));
	}

}
