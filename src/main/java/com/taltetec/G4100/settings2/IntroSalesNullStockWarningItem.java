/*
 * Hidden, required list setting stored under intro_lineas_ventas_aviso_exis_nulas, with its
 * choices from NotificationPolicyTypes and a default of LongValue 1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.NotificationPolicyTypes;
import com.taltetec.G4100.app.text.Messages;

public class IntroSalesNullStockWarningItem extends AbstractListSetting {

	public IntroSalesNullStockWarningItem(DatabaseSession session) {
		// The label fills avisoDe1 with faltaDeExistencias, the same text the boolean
		// point-of-sale counterpart uses.
		super(session, "intro_lineas_ventas_aviso_exis_nulas", Messages.format("avisoDe1", new String[] {Messages.get("faltaDeExistencias")}), new LongValue(1L));
		hidden = true;
		required = true;
	}

	@Override
	public void apply() {
		panel = NotificationPolicyTypes.create();
	}

}
