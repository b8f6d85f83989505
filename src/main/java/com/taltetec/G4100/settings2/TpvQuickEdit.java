/*
 * Hidden boolean setting "tpv_modificacion_rapida", false by default, labelled with the localized
 * "modificacionRapida" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class TpvQuickEdit extends Setting {
	public TpvQuickEdit(DatabaseSession s) {
		super(0, "tpv_modificacion_rapida", Messages.get("modificacionRapida"), new BooleanValue(false));
		hidden = true;
	}
}
