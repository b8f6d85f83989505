/*
 * Required list-backed int setting under key cont_fac_g_concepto_haber, default 0, labelled
 * conceptoHaber; the 9-character limit fits the range 0 to 999999999, nine digits, and apply()
 * takes entry 135 of SettingPanels.panels.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceGeneralConceptCredit extends AbstractListSetting {

	public InvoiceGeneralConceptCredit(DatabaseSession session) {
		super(
			15,
			session,
			"cont_fac_g_concepto_haber",
			Messages.get("conceptoHaber"),
			new IntValue(0)
		);
		maxLength = 9;
		minimum = 0;
		maximum = 999999999;
		required = true;
	}

	@Override
	public void apply() {
		panel = SettingPanels.panels.get(135);
	}

}
