package com.taltetec.G4100.settings2;

import com.taltetec.G4100.app.values.BooleanValue;
import com.taltetec.G4100.core.db.DatabaseSession;
import com.taltetec.G4100.core.i18n.Messages;

public class UseBooks extends Setting {
	public UseBooks(DatabaseSession s) {
		// Optional boolean that starts false; neither required nor hidden is set.
		super(0, "usar_libros", Messages.get("usarLibros"), new BooleanValue(false));
	}
}
