/*
 * Required, hidden and voice-flagged list setting keyed serie_albaranes_defecto, with a default of
 * 0. Its apply() takes panel from session table 88, like the other series settings.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultDeliveryNoteSeries extends AbstractListSetting {
	public DefaultDeliveryNoteSeries(DatabaseSession session) {
		// The format pattern is the same as in DefaultInvoiceSeries, with albaranes as the only
		// argument.
		super(session, "serie_albaranes_defecto", Messages.format("serieDe1PorDefecto", new String[]{Messages.get("albaranes")}), new LongValue(0L));
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
