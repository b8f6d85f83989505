/*
 * Required list setting "tbai_hacienda_foral", default 0, labelled with the localized
 * "haciendaForal" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.BasqueProvinces;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class TbaiForalTreasury extends AbstractListSetting {
	public TbaiForalTreasury(DatabaseSession s) {
		super(s, "tbai_hacienda_foral", Messages.get("haciendaForal"), new LongValue(0L));
		required = true;
	}
	@Override
	public void apply() {
		// panel is reassigned from BasqueProvinces.create() on each apply() call.
		panel = BasqueProvinces.create();
	}
}
