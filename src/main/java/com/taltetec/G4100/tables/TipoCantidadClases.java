/*
 * Lists three localized ways to set a class quantity, keyed 1 to 3. The title joins two message
 * texts with a space, and create builds a new list on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TipoCantidadClases extends ListaTipo {
	
	/**
	 * Constructor
	 */
	private TipoCantidadClases(){
		super("ti_cantidad_clases", Messages.get("cantidad") + " " + Messages.get("clases"));
		addItem(new TextValue(Messages.get("manual")));
		addItem(new TextValue(Messages.get("pesoDeVehiculos")));
		// The volumenDe1 message formatted with the vehicles text as its one argument.
		addItem(new TextValue(Messages.format("volumenDe1", new String[]{Messages.get("vehiculos")}))); 
	}
	
	
	/**
	 * Crea una nueva instancia
	 */
	public static TipoCantidadClases create() {
		return new TipoCantidadClases();
	}

}
