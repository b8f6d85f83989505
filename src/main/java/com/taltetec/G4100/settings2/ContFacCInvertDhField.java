/*
 * Defines a required boolean setting stored under cont_fac_c_invertir_dh. It defaults to false and
 * is captioned by the invertirDebeHaberEnRectificativas message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ContFacCInvertDhField extends Setting {
	public ContFacCInvertDhField(DatabaseSession session) {
		super(0, "cont_fac_c_invertir_dh", Messages.get("invertirDebeHaberEnRectificativas"), new BooleanValue(false));
		required = true;
	}
}
