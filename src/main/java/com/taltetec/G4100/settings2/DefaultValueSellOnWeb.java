/*
 * Boolean setting "valor_defecto_si_vender_en_web", false by default, labelled by filling the
 * "valorPorDefectoPara1" template with the localized "siVenderEnWeb" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class DefaultValueSellOnWeb extends Setting {
	public DefaultValueSellOnWeb(DatabaseSession s) {
		super(0, "valor_defecto_si_vender_en_web",
			Messages.format("valorPorDefectoPara1", new String[] { Messages.get("siVenderEnWeb") }),
			new BooleanValue(false));
	}
}
