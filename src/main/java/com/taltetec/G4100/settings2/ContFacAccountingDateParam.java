/*
 * Defines a required list setting under cont_fac_g_fecha with a long default of 1, whose options
 * panel is whatever AccountingDateItems.getInstance() returns when apply is called rather than at
 * construction.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.AccountingDateItems;
import com.taltetec.G4100.app.text.Messages;

public class ContFacAccountingDateParam extends AbstractListSetting {

	public ContFacAccountingDateParam(DatabaseSession session) {
		super(session, "cont_fac_g_fecha", Messages.get("fechaDeContabilizacion"), new LongValue(1L));
		required = true;
	}

	@Override
	public void apply() {
		panel = AccountingDateItems.getInstance();
	}

}
