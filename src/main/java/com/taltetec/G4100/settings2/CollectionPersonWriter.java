/*
 * Required boolean setting under key cont_cob_esc_persona, defaulting to false, labelled with the
 * escribir1 message filled with the localized persona text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class CollectionPersonWriter extends Setting {

	public CollectionPersonWriter(DatabaseSession session) {
		super(
			0,
			"cont_cob_esc_persona",
			Messages.format("escribir1", new String[]{Messages.get("persona")}),
			new BooleanValue(false)
		);
		required = true;
	}

}
