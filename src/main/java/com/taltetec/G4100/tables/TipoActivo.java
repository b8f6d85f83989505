package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

/**
 * Tipo de activo se refiere a si esta dado de alta en producción, está en período de prueba o no esta activo
 */
public class TipoActivo extends ListaTipo {
	
	/**
	 * Constructor
	 */
	private TipoActivo(){
		// Keys follow insertion order: no=1, prueba=2, produccion=3. Reordering the entries
		// changes the meaning of stored keys.
		super("ti_activo_no_pru_pro", Messages.get("activo"));
		addItem(new TextValue(Messages.get("no")));
		addItem(new TextValue(Messages.get("prueba")));
		addItem(new TextValue(Messages.get("produccion")));
	}
	
	
	/**
	 * Crea una nueva instancia
	 */
	public static TipoActivo create() {
		return new TipoActivo();
	}

}
