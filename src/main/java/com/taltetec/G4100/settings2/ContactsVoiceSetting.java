/*
 * Declares a boolean voice setting for contacts, on by default.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ContactsVoiceSetting extends Setting {

	public ContactsVoiceSetting(DatabaseSession session) {
		// The caption uses the same vozEn1 pattern as ChatVoiceSetting, but the argument is
		// localized through Messages.
		super(0, "voz_en_contactos", Messages.format("vozEn1",new String[]{Messages.get("contactos")}), new BooleanValue(true));
		voice = true;
	}

}
