/*
 * Boolean setting "valor_defecto_sustituido", false by default, labelled by filling the
 * "valorPorDefectoPara1" template with the localized "sustituido" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultValueSubstituted extends Setting {
	public DefaultValueSubstituted(DatabaseSession s) {
		super(0, "valor_defecto_sustituido",
			Messages.format("valorPorDefectoPara1", new String[] { Messages.get("sustituido") }),
			new BooleanValue(false));
	}
}
