/*
 * Required list-backed text setting under key cont_fac_cuenta_iva_isp_devengado, empty by default
 * and limited to 15 characters; its cuentaDe1 label gets the IVA and
 * inversionSujetoPasivoDevengado texts joined by a space, and apply() takes entry 133 of
 * SettingPanels.panels.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceIvaReverseChargeAccruedAccount extends AbstractListSetting {

	public InvoiceIvaReverseChargeAccruedAccount(DatabaseSession session) {
		super(
			14,
			session,
			"cont_fac_cuenta_iva_isp_devengado",
			Messages.format("cuentaDe1", new String[]{Messages.get("IVA") + " " + Messages.get("inversionSujetoPasivoDevengado")}),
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
