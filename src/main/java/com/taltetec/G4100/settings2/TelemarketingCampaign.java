/*
 * List setting "telemarketing_campana", default 0, labelled "campana". Unlike most list settings
 * here, it sets neither required nor hidden.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class TelemarketingCampaign extends AbstractListSetting {
	public TelemarketingCampaign(DatabaseSession s) {
		super(s, "telemarketing_campana", Messages.get("campana"), new LongValue(0L));
	}
	@Override
	public void apply() {
		// The panel is the Registry.tables lookup for 62.
		panel = Registry.tables.find(62);
	}
}
