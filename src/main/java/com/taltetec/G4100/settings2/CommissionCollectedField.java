/*
 * Defines a boolean setting stored under comision_cobrado, defaulting to false and captioned by
 * the cobrado message, with leading Setting argument 0.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class CommissionCollectedField extends Setting {
	public CommissionCollectedField(DatabaseSession session) {
		super(0, "comision_cobrado", Messages.get("cobrado"), new BooleanValue(false));
	}
}
