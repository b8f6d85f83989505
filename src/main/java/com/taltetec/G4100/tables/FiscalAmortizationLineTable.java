package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * The fiscal amortization schedule of the fixed assets (lookup index 236), posted by the journal
 * entries through their field 16.
 */
public class FiscalAmortizationLineTable extends AmortizationLines {

	public FiscalAmortizationLineTable(DatabaseSession session) {
		// 237 is one more than the lookup index 236.
		super(session, "amortizaciones_fiscales", Messages.get("amortizacionFiscal"), 237L, 16);
	}

	/** The fiscal amortization lines at index 236. */
	public static FiscalAmortizationLineTable getInstance() {
		return (FiscalAmortizationLineTable) DatabaseSession.getInstance().sessionHelper.getComponent(236);
	}
}
