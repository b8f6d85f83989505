/*
 * Defines a required list setting under cont_pag_diario_remesas with long default 0, whose options
 * come from registry table 134; unlike its siblings it sets no length or range.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class ContPayDailyRemittancesParam extends AbstractListSetting {

	public ContPayDailyRemittancesParam(DatabaseSession session) {
		super(session, "cont_pag_diario_remesas", Messages.get("diario"), new LongValue(0L));
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.tables.getTable(134);
	}

}
