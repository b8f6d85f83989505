/*
 * Boolean setting named acceso_anonimo, labeled with the permitirAccesoAnonimo message and true by
 * default, with nothing set after the super call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class AnonymousAccessSetting extends Setting {

	public AnonymousAccessSetting(DatabaseSession session) {
		super(0, "acceso_anonimo", Messages.get("permitirAccesoAnonimo"), new BooleanValue(true));
	}

}
