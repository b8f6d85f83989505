/*
 * Boolean setting keyed seleccion_lineas_web that defaults to false.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class WebLineSelection extends Setting {
	public WebLineSelection(DatabaseSession session) {
		super(0, "seleccion_lineas_web", Messages.get("seleccionLineasTipoWeb"), new BooleanValue(false));
		// It is the only boolean setting here marked hidden; the other hidden settings are all
		// list settings.
		hidden = true;
	}
}
