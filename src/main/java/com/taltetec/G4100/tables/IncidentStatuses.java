/*
 * Builds a three-entry option list from the Messages keys no, resuelta and pendiente. Its caption
 * comes from formatting crear1 with incidencia, and only create can instantiate it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class IncidentStatuses extends ListaTipo {
	private IncidentStatuses(){
		super("ti_crear_incidencia", Messages.format("crear1", new String[]{Messages.get("incidencia")}));
		addValue(new TextValue(Messages.get("no")));
		addValue(new TextValue(Messages.get("resuelta")));
		addValue(new TextValue(Messages.get("pendiente")));
	}

	public static IncidentStatuses create() {
		return new IncidentStatuses();
	}
}
