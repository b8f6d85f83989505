/*
 * Defines the list keyed "ti_presentaciones" with six view labels from Messages.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class PresentationItems extends ListaTipo {
	/**
	 * Created when the class initializes, so the labels are the strings Messages returned at that
	 * moment, and every getInstance caller shares this one object.
	 */
	static PresentationItems instance = new PresentationItems();

	private PresentationItems() {
		super("ti_presentaciones", Messages.get("presentaciones"));
		addItem(new TextValue(Messages.get("tabla")));
		addItem(new TextValue(Messages.get("mes")));
		addItem(new TextValue(Messages.get("semana")));
		addItem(new TextValue(Messages.get("dia")));
		addItem(new TextValue(Messages.get("cronograma")));
		addItem(new TextValue(Messages.get("plano")));
	}

	public static PresentationItems getInstance() {
		return instance;
	}

}
