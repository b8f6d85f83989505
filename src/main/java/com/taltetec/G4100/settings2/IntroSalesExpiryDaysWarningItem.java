/*
 * Hidden, required integer setting stored under intro_lineas_ventas_dias_aviso_caducidad,
 * defaulting to 0.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class IntroSalesExpiryDaysWarningItem extends Setting {

	public IntroSalesExpiryDaysWarningItem(DatabaseSession session) {
		super(2, "intro_lineas_ventas_dias_aviso_caducidad", Messages.get("diasAvisoCaducidad"), new IntValue(0));
		hidden = true;
		required = true;
		// A 3-character cap fits the 0 to 999 bounds set below, since 999 is the widest accepted
		// value.
		maxLength = 3;
		minimum = 0;
		maximum = 999;
	}

}
