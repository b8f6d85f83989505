/*
 * Required, hidden and voice-flagged list setting keyed serie_cobros_defecto, with a default of 0.
 * Its apply() binds panel to session table 88, the same table the other series settings use.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultCollectionSeries extends AbstractListSetting {
	public DefaultCollectionSeries(DatabaseSession session) {
		super(session, "serie_cobros_defecto", Messages.get("serieDeCobrosPorDefecto"), new LongValue(0L));
		// These flags are assigned after super() returns, so they override any values the base
		// constructor left in them.
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
