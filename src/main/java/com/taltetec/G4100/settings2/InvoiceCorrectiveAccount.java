/*
 * Required list-backed text setting under key cont_fac_cuenta_rectificativas, starting as empty
 * text and limited to 15 characters, labelled by cuentaDe1 with facturasRectificativas; apply()
 * takes entry 133 of SettingPanels.panels.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceCorrectiveAccount extends AbstractListSetting {

	public InvoiceCorrectiveAccount(DatabaseSession session) {
		super(
			14,
			session,
			"cont_fac_cuenta_rectificativas",
			Messages.format("cuentaDe1", new String[]{Messages.get("facturasRectificativas")}),
			new TextValue("")
		);
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = SettingPanels.panels.get(133);
	}

}
