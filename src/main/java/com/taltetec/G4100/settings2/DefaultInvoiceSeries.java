/*
 * Required, hidden and voice-flagged list setting keyed serie_facturas_defecto, with a default of
 * 0 and a label formatted from serieDe1PorDefecto with facturas.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultInvoiceSeries extends AbstractListSetting {
	public DefaultInvoiceSeries(DatabaseSession session) {
		super(session, "serie_facturas_defecto", Messages.format("serieDe1PorDefecto", new String[]{Messages.get("facturas")}), new LongValue(0L));
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		// Table 88 is shared with DefaultOrderSeries and the other series settings, so a change to
		// this lookup should be mirrored in them.
		panel = session.tables.getTable(88);
	}
}
