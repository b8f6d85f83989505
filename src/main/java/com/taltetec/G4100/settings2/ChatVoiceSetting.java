/*
 * Declares a boolean voice setting for the chat, on by default.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ChatVoiceSetting extends Setting {

	public ChatVoiceSetting(DatabaseSession session) {
		// Type 0 makes parseValue treat only the exact text "true" as on. The caption passes the
		// literal "CHAT" instead of a localized message.
		super(0, "voz_en_chat", Messages.format("vozEn1",new String[]{"CHAT"}), new BooleanValue(true));
		voice = true;
	}

}
