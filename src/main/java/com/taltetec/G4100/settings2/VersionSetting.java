/*
 * Declares a text setting stored under the key "version", limited to 40 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;

public class VersionSetting extends Setting {

	public VersionSetting(DatabaseSession session) {
		// Type 4 parses as TextValue. The label is the literal "version" rather than a Messages
		// lookup.
		super(4, "version", "version", new TextValue(""));
		maxLength = 40;
	}

}
