/*
 * Required list-backed text setting under key cont_fac_c_cuenta_iva_extra_devengado, starting as
 * empty text and limited to 15 characters, labelled by cuentaDe1 with
 * IVAExtracomunitarioDevengado; apply() takes entry 133 of SettingPanels.panels as its panel.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseIvaExtraAccruedAccount extends AbstractListSetting {

	public PurchaseIvaExtraAccruedAccount(DatabaseSession session) {
		super(
			14,
			session,
			"cont_fac_c_cuenta_iva_extra_devengado",
			Messages.format("cuentaDe1", new String[]{Messages.get("IVAExtracomunitarioDevengado")}),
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
