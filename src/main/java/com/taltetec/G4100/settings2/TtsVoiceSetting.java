/*
 * Declares a voice setting holding the default text-to-speech voice name as text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class TtsVoiceSetting extends Setting {

	public TtsVoiceSetting(DatabaseSession session) {
		// Type 16 falls into the TextValue branch of parseValue. The default is an empty
		// TextValue.
		super(16, "voz_defecto_tts", Messages.get("voz"), new TextValue(""));
		voice = true;
	}

}
