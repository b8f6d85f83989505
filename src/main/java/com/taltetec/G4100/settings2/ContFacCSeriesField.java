/*
 * Defines a required boolean setting stored under cont_fac_c_esc_serie, defaulting to false. Its
 * caption fills the escribir1 pattern with the serie message as its only argument.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ContFacCSeriesField extends Setting {
	public ContFacCSeriesField(DatabaseSession session) {
		super(0, "cont_fac_c_esc_serie", 
				Messages.format("escribir1", new String[] {Messages.get("serie")}), new BooleanValue(false));
		this.required = true;
	}
}
