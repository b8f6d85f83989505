package com.taltetec.G4100.settings2;

import com.taltetec.G4100.app.values.LongValue;
import com.taltetec.G4100.app.views.ThemeTypes;
import com.taltetec.G4100.core.db.DatabaseSession;
import com.taltetec.G4100.core.i18n.Messages;

public class Theme extends AbstractListSetting {
	public Theme(DatabaseSession s) {
		super(s, "tema", Messages.get("temas"), new LongValue(1L));
		hidden = true;
	}
	@Override
	public void apply() {
		// Uses the shared ThemeTypes instance instead of a registry table; hidden, with default 1.
		panel = ThemeTypes.getInstance();
	}
}
