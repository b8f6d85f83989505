/*
 * Holds a fixed list A, B, C keyed 1, 2, 3 in that order, built once in a static field and shared
 * through getInstance.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;

public class TipoAbc  extends ListaTipo {
	private static TipoAbc instance = new TipoAbc();
	
	/**
	 * Constructor
	 */
	private TipoAbc(){
		super("ti_abc", "ABC");
		addItem(new TextValue("A"));
		addItem(new TextValue("B"));
		addItem(new TextValue("C"));
	}

	
	/**
	 * Obtiene la instancia única del tipo
	 */
	public static TipoAbc getInstance() {
		return instance;
	}

}
