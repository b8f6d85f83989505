/*
 * Boolean setting "valor_defecto_recomendado", false by default, labelled by filling the
 * "valorPorDefectoPara1" template with the localized "recomendado" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultValueRecommended extends Setting {
	public DefaultValueRecommended(DatabaseSession s) {
		super(0, "valor_defecto_recomendado",
			Messages.format("valorPorDefectoPara1", new String[] { Messages.get("recomendado") }),
			new BooleanValue(false));
	}
}
