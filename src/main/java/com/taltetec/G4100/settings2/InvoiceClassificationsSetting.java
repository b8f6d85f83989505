/*
 * Boolean setting named clasificaciones_facturas, false by default; its label fills
 * clasificacionesDe1 with the facturas message, the pattern the delivery note setting also uses.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceClassificationsSetting extends Setting {

	public InvoiceClassificationsSetting(DatabaseSession session) {
		super(0, "clasificaciones_facturas", Messages.format("clasificacionesDe1", new String[] { Messages.get("facturas") }), new BooleanValue(false));
	}

}
