/*
 * Hidden list setting "tema", default 1, labelled "temas" and not marked required. Its apply()
 * takes the panel from ThemeTypes.getInstance().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.ThemeTypes;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class Theme extends AbstractListSetting {
	public Theme(DatabaseSession s) {
		super(s, "tema", Messages.get("temas"), new LongValue(1L));
		hidden = true;
	}
	@Override
	public void apply() {
		panel = ThemeTypes.getInstance();
	}
}
