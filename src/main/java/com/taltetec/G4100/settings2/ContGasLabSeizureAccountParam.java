/*
 * Declares a required text list setting under cont_gas_lab_cuenta_embargos with default "475009",
 * at most 15 characters, whose options are taken from registry table 133 when apply runs.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ContGasLabSeizureAccountParam extends AbstractListSetting {

	public ContGasLabSeizureAccountParam(DatabaseSession session) {
		super(14, session, "cont_gas_lab_cuenta_embargos", Messages.format("cuentaDe1", new String[] { Messages.get("embargos") }), new TextValue("475009"));
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.tables.getTable(133);
	}

}
