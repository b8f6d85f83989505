/*
 * Defines a required boolean setting stored under cont_fac_c_esc_referencia, defaulting to true.
 * Its caption fills the escribir1 pattern with the referenciaExterna message as its only argument.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ContFacCReferenceField extends Setting {
	public ContFacCReferenceField(DatabaseSession session) {
		super(0, "cont_fac_c_esc_referencia", 
				Messages.format("escribir1", new String[] {Messages.get("referenciaExterna")}), new BooleanValue(true));
		this.required = true;
	}
}
