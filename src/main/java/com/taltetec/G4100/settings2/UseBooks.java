/*
 * Boolean setting "usar_libros", false by default, labelled with the localized "usarLibros" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class UseBooks extends Setting {
	public UseBooks(DatabaseSession s) {
		super(0, "usar_libros", Messages.get("usarLibros"), new BooleanValue(false));
	}
}
