/*
 * Boolean point-of-sale setting stored under intro_lineas_tpv_aviso_existencias, false by default,
 * hidden but not required, with its label from avisoDe1 filled with existenciasBajoMinimos.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class IntroTpvStockWarningItem extends Setting {

	public IntroTpvStockWarningItem(DatabaseSession session) {
		super(0, "intro_lineas_tpv_aviso_existencias", Messages.format("avisoDe1", new String[] {Messages.get("existenciasBajoMinimos")}), new BooleanValue(false));
		hidden = true;
	}

}
