/*
 * Required boolean setting under key cont_cob_esc_concepto, defaulting to true, labelled with the
 * escribir1 message filled with the localized concepto text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class CollectionConceptWriter extends Setting {

	public CollectionConceptWriter(DatabaseSession session) {
		super(
			0,
			"cont_cob_esc_concepto",
			Messages.format("escribir1", new String[]{Messages.get("concepto")}),
			new BooleanValue(true)
		);
		required = true;
	}

}
