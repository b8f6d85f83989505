package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

/**
 * Tipo de acceso
 */
public class TipoAcceso extends ListaTipo {

	/**
	 * Constructor
	 */
	private TipoAcceso() {
		// Keys follow insertion order, from directo=1 to bloqueado=5. Each create() call builds a
		// new list.
		super("ti_accesso", Messages.get("accesos"));
		addItem(new TextValue(Messages.get("directo")));
		addItem(new TextValue(Messages.get("mensajeUnico")));
		addItem(new TextValue(Messages.get("mensajeContinuo")));
		addItem(new TextValue(Messages.get("registrado")));
		addItem(new TextValue(Messages.get("bloqueado")));
	}

	
	/**
	 * Crea una nueva instancia
	 */
	public static TipoAcceso create() {
		return new TipoAcceso();
	}

	/** Same as {@link #create()}, under the name its callers use. */
	public static TipoAcceso instance() {
		return create();
	}
}
