/*
 * Required boolean setting named aviso_riesgo_dias_facturas_venc_b, false by default; it shares
 * the diasFacturasVencidas label with the integer setting whose key lacks the _b suffix.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class OverdueInvoiceDaysWarningSecondarySetting extends Setting {

	public OverdueInvoiceDaysWarningSecondarySetting(DatabaseSession session) {
		super(0, "aviso_riesgo_dias_facturas_venc_b", Messages.get("diasFacturasVencidas"), new BooleanValue(false));
		this.required = true;
	}

}
