/*
 * Required list-backed long setting under key cont_cob_diario, starting at 0 and labelled diario;
 * apply() takes entry 134 of SettingPanels.panels as its panel.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CollectionJournal extends AbstractListSetting {

	public CollectionJournal(DatabaseSession session) {
		super(
			session,
			"cont_cob_diario",
			Messages.get("diario"),
			new LongValue(0L)
		);
		required = true;
	}

	@Override
	public void apply() {
		panel = SettingPanels.panels.get(134);
	}

}
