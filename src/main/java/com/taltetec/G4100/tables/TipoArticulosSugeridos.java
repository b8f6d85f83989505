package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

/**
 * Criterio de selección de los artículos sugeridos
 */
public class TipoArticulosSugeridos extends ListaTipo {
	
	/**
	 * Constructor
	 */
	private TipoArticulosSugeridos(){
		// Keys follow insertion order: prioritarios=1, relacionados=2, segunCliente=3,
		// segunVentas=4. Each create() call builds a new list.
		super("ti_articulos_sugeridos", Messages.get("articulosSugeridos"));
		addItem(new TextValue(Messages.get("prioritarios")));
		addItem(new TextValue(Messages.get("relacionados")));
		addItem(new TextValue(Messages.get("segunCliente")));
		addItem(new TextValue(Messages.get("segunVentas")));
	}
	
	
	/**
	 * Crea una nueva instancia
	 */
	public static TipoArticulosSugeridos create() {
		return new TipoArticulosSugeridos();
	}

	/** Same as {@link #create()}, under the name its callers use. */
	public static TipoArticulosSugeridos instance() {
		return create();
	}
}
