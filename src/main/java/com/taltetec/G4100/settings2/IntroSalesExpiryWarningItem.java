package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Off by default; unlike the point-of-sale warnings, these sales settings also set required.
 */
public class IntroSalesExpiryWarningItem extends Setting {

	public IntroSalesExpiryWarningItem(DatabaseSession session) {
		super(0, "intro_lineas_ventas_aviso_caducidad", Messages.format("avisoDe1", new String[] {Messages.get("fechaDeCaducidad")}), new BooleanValue(false));
		hidden = true;
		required = true;
	}

}
