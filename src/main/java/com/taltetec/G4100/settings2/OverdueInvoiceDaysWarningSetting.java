/*
 * Required integer setting named aviso_riesgo_dias_facturas_venc, default 0, with entries capped
 * at three characters; unlike ItemDecimalCapacitySetting it sets no minimum or maximum.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class OverdueInvoiceDaysWarningSetting extends Setting {

	public OverdueInvoiceDaysWarningSetting(DatabaseSession session) {
		super(2, "aviso_riesgo_dias_facturas_venc", Messages.get("diasFacturasVencidas"), new IntValue(0));
		this.maxLength = 3;
		this.required = true;
	}

}
