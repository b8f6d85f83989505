/*
 * Boolean setting named colaboracion_cobrado, labeled with the cobrado message and false by
 * default, with no flags or limits.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class CollaborationPaidSetting extends Setting {

	public CollaborationPaidSetting(DatabaseSession session) {
		super(0, "colaboracion_cobrado", Messages.get("cobrado"), new BooleanValue(false));
	}

}
