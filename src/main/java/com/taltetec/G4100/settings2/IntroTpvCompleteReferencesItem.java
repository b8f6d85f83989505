/*
 * Boolean point-of-sale setting stored under intro_lineas_tpv_completar_referencias, false by
 * default, hidden but not required, with its label from completar1 filled with referencia.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class IntroTpvCompleteReferencesItem extends Setting {

	public IntroTpvCompleteReferencesItem(DatabaseSession session) {
		super(0, "intro_lineas_tpv_completar_referencias", Messages.format("completar1", new String[] {Messages.get("referencia")}), new BooleanValue(false));
		hidden = true;
	}

}
