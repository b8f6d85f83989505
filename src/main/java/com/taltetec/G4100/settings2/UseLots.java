/*
 * Boolean setting "usar_lotes", false by default, labelled "usarLotes".
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class UseLots extends Setting {
	public UseLots(DatabaseSession s) {
		super(0, "usar_lotes", Messages.get("usarLotes"), new BooleanValue(false));
	}
}
