/*
 * Defines a required integer list setting under cont_gas_lab_concepto_debe, defaulting to 0, whose
 * choices come from registry table 135 once apply runs.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class ContGasLabDebitConceptParam extends AbstractListSetting {

	public ContGasLabDebitConceptParam(DatabaseSession session) {
		super(15, session, "cont_gas_lab_concepto_debe", Messages.get("conceptoDebe"), new IntValue(0));
		// Nine characters is exactly enough for the upper bound 999999999.
		maxLength = 9;
		minimum = 0;
		maximum = 999999999;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.tables.getTable(135);
	}

}
