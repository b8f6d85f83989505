/*
 * List setting "telemarketing_exito", default 0, labelled "exito", with neither required nor
 * hidden set.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class TelemarketingSuccess extends AbstractListSetting {
	public TelemarketingSuccess(DatabaseSession s) {
		super(s, "telemarketing_exito", Messages.get("exito"), new LongValue(0L));
	}
	@Override
	public void apply() {
		// Passes the same id, 82, as TelemarketingFailure.
		panel = Registry.tables.find(82);
	}
}
