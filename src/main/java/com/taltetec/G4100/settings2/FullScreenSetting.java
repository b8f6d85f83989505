/*
 * Hidden boolean setting named aspecto_pantalla_completa, true by default, labeled with the
 * abrirVentanasMaximizadas message and given no other flags.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class FullScreenSetting extends Setting {

	public FullScreenSetting(DatabaseSession session) {
		super(0, "aspecto_pantalla_completa", Messages.get("abrirVentanasMaximizadas"), new BooleanValue(true));
		this.hidden = true;
	}

}
