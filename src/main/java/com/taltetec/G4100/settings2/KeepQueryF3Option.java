/*
 * Defines the boolean setting interfaz_mantener_consulta_f3 with a default of true and the caption
 * mantenerConsultaF3, and sets the hidden flag once the superclass constructor has returned.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class KeepQueryF3Option extends Setting {
	
	public KeepQueryF3Option(DatabaseSession session) {
		super(
				0,
				"interfaz_mantener_consulta_f3",
				Messages.get("mantenerConsultaF3"),
				new BooleanValue(true)
		);
		hidden = true;
	}

}
