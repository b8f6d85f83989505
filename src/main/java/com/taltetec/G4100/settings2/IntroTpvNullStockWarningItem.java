/*
 * Boolean point-of-sale setting stored under intro_lineas_tpv_aviso_exis_nulas, false by default
 * and hidden only, whereas its sales counterpart is a list setting.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class IntroTpvNullStockWarningItem extends Setting {

	public IntroTpvNullStockWarningItem(DatabaseSession session) {
		super(0, "intro_lineas_tpv_aviso_exis_nulas", Messages.format("avisoDe1", new String[] {Messages.get("faltaDeExistencias")}), new BooleanValue(false));
		hidden = true;
	}

}
