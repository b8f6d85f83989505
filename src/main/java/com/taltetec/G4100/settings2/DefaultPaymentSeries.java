/*
 * Required, hidden and voice-flagged list setting keyed serie_pagos_defecto, with a default of 0
 * and a label from one message lookup.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultPaymentSeries extends AbstractListSetting {
	public DefaultPaymentSeries(DatabaseSession session) {
		super(session, "serie_pagos_defecto", Messages.get("serieDePagosPorDefecto"), new LongValue(0L));
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		// This uses the same table 88 as DefaultCollectionSeries and the other series settings.
		panel = session.tables.getTable(88);
	}
}
