package com.taltetec.G4100.settings2;

import com.taltetec.G4100.app.values.LongValue;
import com.taltetec.G4100.core.db.DatabaseSession;
import com.taltetec.G4100.core.i18n.Messages;

public class TelemarketingFailure extends AbstractListSetting {
	public TelemarketingFailure(DatabaseSession s) {
		super(s, "telemarketing_fracaso", Messages.get("fracaso"), new LongValue(0L));
	}
	@Override
	public void apply() {
		// Same table 82 as the success setting; they differ only in key and label.
		panel = Registry.tables.find(82);
	}
}
