/*
 * Declares a hidden boolean setting for the default table view, off by default.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class DefaultTableViewSetting extends Setting {

	public DefaultTableViewSetting(DatabaseSession session) {
		super(0, "vista_tabla", Messages.get("vistaTablaPorOmision"), new BooleanValue(false));
		// Set in the constructor, so the setting is hidden from the moment it exists.
		hidden = true;
	}

}
