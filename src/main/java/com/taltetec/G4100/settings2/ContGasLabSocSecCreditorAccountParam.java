/*
 * Declares a required text list setting under cont_gas_lab_cuenta_seg_soc_acreedora with default
 * "476001", at most 15 characters, whose options are taken from registry table 133 when apply
 * runs; the label fills cuentaDe1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ContGasLabSocSecCreditorAccountParam extends AbstractListSetting {

	public ContGasLabSocSecCreditorAccountParam(DatabaseSession session) {
		super(14, session, "cont_gas_lab_cuenta_seg_soc_acreedora", Messages.format("cuentaDe1", new String[] { Messages.get("seguridadSocialAcreedora") }), new TextValue("476001"));
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.tables.getTable(133);
	}

}
