/*
 * Required list-backed text setting under key cont_fac_c_cuenta_compras, defaulting to "600001"
 * and limited to 15 characters, labelled by cuentaDe1 with compras; apply() takes entry 133 of
 * SettingPanels.panels as its panel.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchasePurchasesAccount extends AbstractListSetting {

	public PurchasePurchasesAccount(DatabaseSession session) {
		super(
			14,
			session,
			"cont_fac_c_cuenta_compras",
			Messages.format("cuentaDe1", new String[]{Messages.get("compras")}),
			new TextValue("600001")
		);
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = SettingPanels.panels.get(133);
	}

}
