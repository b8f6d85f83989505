/*
 * Builds a value list named ti_idiomas_aplicacion with four translated language labels; create
 * makes a new instance on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class LanguageOptions extends ListaTipo {
	private LanguageOptions() {
		super("ti_idiomas_aplicacion", Messages.get("idiomasAplicacion"));
		// Labels are resolved through Messages when create runs, so each new list reflects the
		// message language in effect at that moment.
		addItem(new TextValue(Messages.get("espanol")));
		addItem(new TextValue(Messages.get("ingles")));
		addItem(new TextValue(Messages.get("frances")));
		addItem(new TextValue(Messages.get("aleman")));
	}
	
	public static LanguageOptions create() {
		return new LanguageOptions();
	}
}
