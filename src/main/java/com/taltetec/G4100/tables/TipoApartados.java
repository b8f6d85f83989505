/*
 * Builds a list of eight localized texts under the code ti_apartados. addItem keys them by
 * position, 1 to 8, so reordering the calls changes which text a stored key maps to. create
 * returns a fresh instance on each call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class TipoApartados extends ListaTipo {
	
	/**
	 * Constructor
	 */
	private TipoApartados(){
		super("ti_apartados", Messages.get("apartados"));
		// Gets key 1, and importacionesInversiones, the last, gets key 8.
		addItem(new TextValue(Messages.get("regimenGeneral")));
		addItem(new TextValue(Messages.get("recargoDeEquivalencia")));
		addItem(new TextValue(Messages.get("regimenGeneralSoportado")));
		addItem(new TextValue(Messages.get("inversiones")));
		addItem(new TextValue(Messages.get("adquisicionesIntracomunitarias")));
		addItem(new TextValue(Messages.get("adquisicionesIntracomunitariasInversiones")));
		addItem(new TextValue(Messages.get("importacionesCorrientes")));
		addItem(new TextValue(Messages.get("importacionesInversiones")));
	}
	
	
	/**
	 * Crea una nueva instancia
	 */
	public static TipoApartados create() {
		return new TipoApartados();
	}

}
