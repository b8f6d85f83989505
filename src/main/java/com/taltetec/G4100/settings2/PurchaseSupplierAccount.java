/*
 * Required list-backed text setting under key cont_fac_c_cuenta_proveedores, defaulting to "400"
 * and limited to 15 characters, labelled by cuentaDe1 with proveedores; apply() takes entry 133 of
 * SettingPanels.panels as its panel.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseSupplierAccount extends AbstractListSetting {

	public PurchaseSupplierAccount(DatabaseSession session) {
		super(
			14,
			session,
			"cont_fac_c_cuenta_proveedores",
			Messages.format("cuentaDe1", new String[]{Messages.get("proveedores")}),
			new TextValue("400")
		);
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = SettingPanels.panels.get(133);
	}

}
