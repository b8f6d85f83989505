/*
 * Defines a boolean setting stored under campo_vehiculo_en_cabecera, defaulting to false and
 * captioned by the campoVehiculoEnCabecera message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class VehicleHeaderField extends Setting {
	public VehicleHeaderField(DatabaseSession session) {
		super(0, "campo_vehiculo_en_cabecera", 
				Messages.get("campoVehiculoEnCabecera"), new BooleanValue(false));
	}
}
