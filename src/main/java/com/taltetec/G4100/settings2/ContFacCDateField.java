/*
 * Defines a required list setting stored under cont_fac_c_fecha with default long value 1. Its
 * choices come from the shared AccountingDateItems instance, which apply() assigns to panel.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.AccountingDateItems;
import com.taltetec.G4100.app.text.Messages;

public class ContFacCDateField extends AbstractListSetting {
	public ContFacCDateField(DatabaseSession session) {
		super(session, "cont_fac_c_fecha", Messages.get("fechaDeContabilizacion"), new LongValue(1L));
		required = true;
	}
	@Override
	public void apply() {
		this.panel = AccountingDateItems.getInstance();
	}
}
