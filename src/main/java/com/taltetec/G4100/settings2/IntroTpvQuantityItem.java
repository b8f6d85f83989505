/*
 * Hidden list setting stored under intro_lineas_tpv_cantidad, defaulting to LongValue 2 and not
 * required.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.LinePriceTypes;
import com.taltetec.G4100.app.text.Messages;

public class IntroTpvQuantityItem extends AbstractListSetting {

	public IntroTpvQuantityItem(DatabaseSession session) {
		super(session, "intro_lineas_tpv_cantidad", Messages.get("cantidad"), new LongValue(2L));
		hidden = true;
	}

	@Override
	public void apply() {
		// The choices come from LinePriceTypes, the same source the point-of-sale price and
		// discount settings use.
		panel = LinePriceTypes.create();
	}

}
