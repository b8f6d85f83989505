/*
 * Defines the list setting idioma with a default of 1 and flags it hidden. apply sets the panel to
 * whatever LanguageOptions.create() returns each time it is called.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LanguageOptions;
import com.taltetec.G4100.app.text.Messages;

public class LanguageOption extends AbstractListSetting {
	
	public LanguageOption(DatabaseSession session) {
		super(
				session,
				"idioma",
				Messages.get("idioma"),
				new LongValue(1L)
		);
		hidden = true;
	}
	
	@Override
	public void apply() {
		panel = LanguageOptions.create();
	}

}
