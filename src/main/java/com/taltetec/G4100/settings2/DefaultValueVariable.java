/*
 * Boolean setting "valor_defecto_variable", false by default, labelled by filling the
 * "valorPorDefectoPara1" template with the localized "variable" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultValueVariable extends Setting {
	public DefaultValueVariable(DatabaseSession s) {
		super(0, "valor_defecto_variable",
			Messages.format("valorPorDefectoPara1", new String[] { Messages.get("variable") }),
			new BooleanValue(false));
	}
}
