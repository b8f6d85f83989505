/*
 * Declares a required text list setting under cont_gas_lab_cuenta_retenciones_emple with default
 * "475001", at most 15 characters, whose options are taken from registry table 133 when apply
 * runs.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ContGasLabWithholdingAccountParam extends AbstractListSetting {

	public ContGasLabWithholdingAccountParam(DatabaseSession session) {
		super(14, session, "cont_gas_lab_cuenta_retenciones_emple", Messages.format("cuentaDe1", new String[] { Messages.get("retencionesEmpleados") }), new TextValue("475001"));
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.tables.getTable(133);
	}

}
