/*
 * Defines the boolean setting interfaz_filtro_instantaneo with a default of true and the caption
 * filtroInstantaneo, and sets the hidden flag after the superclass constructor has run.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class InstantFilterOption extends Setting {
	
	public InstantFilterOption(DatabaseSession session) {
		super(
				0,
				"interfaz_filtro_instantaneo",
				Messages.get("filtroInstantaneo"),
				new BooleanValue(true)
		);
		hidden = true;
	}

}
