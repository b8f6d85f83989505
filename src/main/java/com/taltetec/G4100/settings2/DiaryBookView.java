/*
 * Declares a list setting for the diary book view whose default entry is 1. The list source is
 * bound lazily in apply.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.VistasLibroDiario;
import com.taltetec.G4100.app.text.Messages;

public class DiaryBookView extends AbstractListSetting {

	public DiaryBookView(DatabaseSession session) {
		super(session, "vista_libro_diario", Messages.format("vistaDe1",new String[]{Messages.get("libroDiario")}), new LongValue(1L));
	}

	@Override
	public void apply() {
		// The panel is left unset until apply runs, so any code that reads the panel must call
		// apply first.
		panel = VistasLibroDiario.getInstance();
	}

}
