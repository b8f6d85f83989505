/*
 * Declares a required text list setting under cont_gas_lab_cuenta_remuneraciones with default
 * "465", at most 15 characters, whose options are taken from registry table 133 when apply runs.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ContGasLabPayrollAccountParam extends AbstractListSetting {

	public ContGasLabPayrollAccountParam(DatabaseSession session) {
		super(14, session, "cont_gas_lab_cuenta_remuneraciones", Messages.format("cuentaDe1", new String[] { Messages.get("remuneraciones") }), new TextValue("465"));
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.tables.getTable(133);
	}

}
