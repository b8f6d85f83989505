/*
 * Defines the list keyed "ti_generos" with six labels from Messages: man, woman, legal person,
 * virtual, other and not-declared. Each getInstance call builds a new copy.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class GenderItems extends ListaTipo {
	private GenderItems() {
		super("ti_generos", Messages.get("generos"));
		addItem(new TextValue(Messages.get("hombre")));
		addItem(new TextValue(Messages.get("mujer")));
		addItem(new TextValue(Messages.get("personaJuridica")));
		addItem(new TextValue(Messages.get("virtual")));
		addItem(new TextValue(Messages.get("otros")));
		addItem(new TextValue(Messages.get("noDeclarado")));
	}
	
	public static GenderItems getInstance() {
		return new GenderItems();
	}
}
