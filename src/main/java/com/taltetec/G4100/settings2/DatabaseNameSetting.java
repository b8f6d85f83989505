/*
 * Text setting named bd_sutil, labeled with the baseDeDatos message, empty by default and capped
 * at 30 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class DatabaseNameSetting extends Setting {

	public DatabaseNameSetting(DatabaseSession session) {
		super(4, "bd_sutil", Messages.get("baseDeDatos"), new TextValue(""));
		this.maxLength = 30;
	}

}
