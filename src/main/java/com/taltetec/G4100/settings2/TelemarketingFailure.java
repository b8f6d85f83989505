/*
 * List setting "telemarketing_fracaso", default 0, labelled "fracaso", with neither required nor
 * hidden set.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class TelemarketingFailure extends AbstractListSetting {
	public TelemarketingFailure(DatabaseSession s) {
		super(s, "telemarketing_fracaso", Messages.get("fracaso"), new LongValue(0L));
	}
	@Override
	public void apply() {
		// Passes the same id, 82, as TelemarketingSuccess.
		panel = Registry.tables.find(82);
	}
}
