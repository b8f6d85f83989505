/*
 * Text setting keyed ruta_grabaciones_sutil, labelled ruta, created with a TextValue default.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class RecordingsPathSetting extends Setting {
	public RecordingsPathSetting(DatabaseSession session) {
		super(4, "ruta_grabaciones_sutil", Messages.get("ruta"), new TextValue(""));
		// maxLength 60 caps the stored path; UserSetting uses 30 for its text.
		maxLength = 60;
	}
}
