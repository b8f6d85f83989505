/*
 * Text setting named caracteres_apertura_portamonedas whose default is a space-separated list of
 * numbers; entries are capped at 60 characters and the voice flag is set.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CashDrawerOpenCodeSetting extends Setting {

	public CashDrawerOpenCodeSetting(DatabaseSession session) {
		super(4, "caracteres_apertura_portamonedas", Messages.get("aperturaCajonPortamonedas"), new TextValue("27 112 0 64 240"));
		this.maxLength = 60;
		this.voice = true;
	}

}
