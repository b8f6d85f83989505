/*
 * Defines a boolean setting stored under composicion_clasificaciones, defaulting to false and
 * captioned by the composiciones message, with leading argument 0.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class CompositionClassificationField extends Setting {
	public CompositionClassificationField(DatabaseSession session) {
		super(0, "composicion_clasificaciones", 
				Messages.get("composiciones"), new BooleanValue(false));
	}
}
