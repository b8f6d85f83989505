package com.taltetec.G4100.settings2;

import com.taltetec.G4100.common.access.DatabaseSession;
import com.taltetec.G4100.app.datetime.LongValue;
import com.taltetec.G4100.app.tables.AccountingDateItems;
import com.taltetec.G4100.common.text.Messages;

/**
 * Long setting stored under "cont_fac_g_fecha" with default 1. apply takes its choices from the
 * shared AccountingDateItems instance.
 */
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
