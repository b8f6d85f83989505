/*
 * Required, hidden and voice-flagged list setting keyed serie_pedidos_defecto, with a default of
 * 0. Its apply() takes panel from session table 88.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultOrderSeries extends AbstractListSetting {
	public DefaultOrderSeries(DatabaseSession session) {
		// The label reuses the serieDe1PorDefecto pattern with pedidos as its single argument, as
		// the invoice and contract series do.
		super(session, "serie_pedidos_defecto", Messages.format("serieDe1PorDefecto", new String[]{Messages.get("pedidos")}), new LongValue(0L));
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
