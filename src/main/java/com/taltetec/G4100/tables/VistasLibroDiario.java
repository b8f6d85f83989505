/*
 * Option list for table ti_vistas_libro_diario with two views, built once and shared.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class VistasLibroDiario extends ListaTipo
{
	/**
	 * Built at class initialization; getInstance returns this same object every time.
	 */
	static VistasLibroDiario instance = new VistasLibroDiario();
    
	private VistasLibroDiario()
	{
		super("ti_vistas_libro_diario", Messages.format("vistasDe1", new String [] {Messages.get("libroDiario")}));
		// The labels append " 1" and " 2" to the vista text, so the number is not translated.
		addItem(new TextValue(Messages.get("vista") + " 1"));
		addItem(new TextValue(Messages.get("vista") + " 2"));
	}
	
	static public VistasLibroDiario getInstance()
	{
		return instance;
	}

}
