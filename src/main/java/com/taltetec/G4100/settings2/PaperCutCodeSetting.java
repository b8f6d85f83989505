/*
 * Text setting named caracteres_corte_papel, empty by default, capped at 60 characters and marked
 * voice, like the printer start and cash drawer codes.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PaperCutCodeSetting extends Setting {

	public PaperCutCodeSetting(DatabaseSession session) {
		super(4, "caracteres_corte_papel", Messages.get("cortePapel"), new TextValue(""));
		this.maxLength = 60;
		this.voice = true;
	}

}
