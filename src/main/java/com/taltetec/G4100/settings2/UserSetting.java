/*
 * Text setting keyed user_sutil, labelled usuario, built with a TextValue default.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class UserSetting extends Setting {
	public UserSetting(DatabaseSession session) {
		super(4, "user_sutil", Messages.get("usuario"), new TextValue(""));
		// Text is capped at 30 characters, half of RecordingsPathSetting's limit of 60.
		maxLength = 30;
	}
}
