/*
 * Defines the list keyed "ti_escaparate_tv" with four labels from Messages: no showcase,
 * recommended, offers and new items. The list is rebuilt on each getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class ShowcaseTvItems extends ListaTipo {
	private ShowcaseTvItems() {
		super("ti_escaparate_tv", Messages.get("escaparate"));
		addItem(new TextValue(Messages.get("no")));
		addItem(new TextValue(Messages.get("recomendados")));
		addItem(new TextValue(Messages.get("ofertas")));
		addItem(new TextValue(Messages.get("novedades")));
	}

	public static ShowcaseTvItems getInstance() {
		return new ShowcaseTvItems();
	}
}
