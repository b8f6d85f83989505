/*
 * Declares a required text list setting under cont_gas_lab_cuenta_bonifica_seg_soc with default
 * "642002", at most 15 characters, whose options are taken from registry table 133 when apply
 * runs.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ContGasLabSocSecBonusAccountParam extends AbstractListSetting {

	public ContGasLabSocSecBonusAccountParam(DatabaseSession session) {
		super(14, session, "cont_gas_lab_cuenta_bonifica_seg_soc", Messages.format("cuentaDe1", new String[] { Messages.get("bonificacionSS") }), new TextValue("642002"));
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.tables.getTable(133);
	}

}
