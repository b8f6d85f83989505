/*
 * Declares a required boolean setting under cont_fac_g_esc_serie, off by default, whose label
 * inserts the serie message into the escribir1 template.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ContFacWriteSeriesParam extends Setting {

	public ContFacWriteSeriesParam(DatabaseSession session) {
		super(0, "cont_fac_g_esc_serie", Messages.format("escribir1", new String[] { Messages.get("serie") }), new BooleanValue(false));
		required = true;
	}

}
