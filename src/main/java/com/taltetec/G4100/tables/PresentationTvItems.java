/*
 * Defines the two-entry list keyed "ti_presentaciones_tv" (buttons or drop-down), using the same
 * title text as PresentationItems.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class PresentationTvItems extends ListaTipo {
	/**
	 * A single shared instance built at class initialization, with its labels fixed from what
	 * Messages returned at that time.
	 */
	static PresentationTvItems instance = new PresentationTvItems();

	private PresentationTvItems() {
		super("ti_presentaciones_tv", Messages.get("presentaciones"));
		addItem(new TextValue(Messages.get("botones")));
		addItem(new TextValue(Messages.get("desplegable")));
	}

	public static PresentationTvItems getInstance() {
		return instance;
	}

}
