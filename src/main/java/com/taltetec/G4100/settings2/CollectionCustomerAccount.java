/*
 * Required list-backed text setting under key cont_cob_cuenta_clientes, defaulting to "430" and
 * limited to 15 characters, labelled by cuentaDe1 with clientes; apply() takes entry 133 of
 * SettingPanels.panels as its panel.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CollectionCustomerAccount extends AbstractListSetting {

	public CollectionCustomerAccount(DatabaseSession session) {
		super(
			14,
			session,
			"cont_cob_cuenta_clientes",
			Messages.format("cuentaDe1", new String[]{Messages.get("clientes")}),
			new TextValue("430")
		);
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = SettingPanels.panels.get(133);
	}

}
