/*
 * Required list-backed text setting under key cont_fac_cuenta_retenciones, defaulting to "475001"
 * and limited to 15 characters, labelled by cuentaDe1 with retenciones; apply() takes entry 133 of
 * SettingPanels.panels.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceWithholdingAccount extends AbstractListSetting {

	public InvoiceWithholdingAccount(DatabaseSession session) {
		super(
			14,
			session,
			"cont_fac_cuenta_retenciones",
			Messages.format("cuentaDe1", new String[]{Messages.get("retenciones")}),
			new TextValue("475001")
		);
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = SettingPanels.panels.get(133);
	}

}
