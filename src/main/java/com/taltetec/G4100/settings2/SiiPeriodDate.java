/*
 * Required list setting keyed sii_fecha_periodo, with a LongValue default of 1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SiiDateItems;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class SiiPeriodDate extends AbstractListSetting {
	public SiiPeriodDate(DatabaseSession session) {
		super(session, "sii_fecha_periodo", Messages.get("fechaParaPeriodo"), new LongValue(1L));
		required = true;
	}

	@Override
	public void apply() {
		// Here panel comes from SiiDateItems.getInstance(), not from the session's tables, so
		// apply() does not depend on any table number.
		panel = SiiDateItems.getInstance();
	}
}
