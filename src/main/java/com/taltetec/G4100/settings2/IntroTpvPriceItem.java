/*
 * Hidden list setting stored under intro_lineas_tpv_precio, defaulting to LongValue 2 and not
 * required.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LinePriceTypes;
import com.taltetec.G4100.app.text.Messages;

public class IntroTpvPriceItem extends AbstractListSetting {

	public IntroTpvPriceItem(DatabaseSession session) {
		super(session, "intro_lineas_tpv_precio", Messages.get("precio"), new LongValue(2L));
		hidden = true;
	}

	@Override
	public void apply() {
		// The choices come from LinePriceTypes, the same source the point-of-sale discount and
		// quantity settings use.
		panel = LinePriceTypes.create();
	}

}
