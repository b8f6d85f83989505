/*
 * Defines a required integer list setting under cont_pag_debe_remesas, defaulting to 0, whose
 * choices come from registry table 135 once apply runs.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class ContPayDebitRemittancesParam extends AbstractListSetting {

	public ContPayDebitRemittancesParam(DatabaseSession session) {
		super(15, session, "cont_pag_debe_remesas", Messages.get("debe"), new IntValue(0));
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
