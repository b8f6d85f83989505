/*
 * Defines a boolean setting stored under acceso_usuarios_sin_clave, defaulting to true and
 * captioned by the permitirAccesoAUsuariosSinClave message, with leading Setting argument 0.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class UsersWithoutPasswordAccessField extends Setting {
	public UsersWithoutPasswordAccessField(DatabaseSession session) {
		super(0, "acceso_usuarios_sin_clave", Messages.get("permitirAccesoAUsuariosSinClave"), new BooleanValue(true));
	}
}
