/*
 * Declares a required text list setting under cont_pag_cuenta_bancos with default "572", at most
 * 15 characters, whose options are taken from registry table 133 when apply runs.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ContPayBankAccountParam extends AbstractListSetting {

	public ContPayBankAccountParam(DatabaseSession session) {
		super(14, session, "cont_pag_cuenta_bancos", Messages.format("cuentaDe1", new String[] { Messages.get("bancos") }), new TextValue("572"));
		maxLength = 15;
		required = true;
	}

	@Override
	public void apply() {
		panel = Registry.tables.getTable(133);
	}

}
