package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

/**
 * The accounting amortization schedule of the fixed assets (lookup index 237), posted by the journal
 * entries through their field 17.
 */
public class AccountingAmortizationLineTable extends AmortizationLines {

	public AccountingAmortizationLineTable(DatabaseSession session) {
		// 238 is one more than the lookup index 237.
		super(session, "amortizaciones_contables", Messages.get("amortizacionContable"), 238L, 17);
	}

	/** The accounting amortization lines at index 237. */
	public static AccountingAmortizationLineTable getInstance() {
		return (AccountingAmortizationLineTable) DatabaseSession.getInstance().sessionHelper.getComponent(237);
	}
}
