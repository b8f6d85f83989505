/*
 * Required, hidden and voice-flagged list setting keyed serie_intervenciones_por_defecto, with a
 * default of 0. Its apply() binds panel to session table 88.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultInterventionSeries extends AbstractListSetting {
	public DefaultInterventionSeries(DatabaseSession session) {
		// Unlike the contract and invoice series, the label is one plain Messages.get lookup
		// rather than a formatted pattern.
		super(session, "serie_intervenciones_por_defecto", Messages.get("serieDeIntervencionesPorDefecto"), new LongValue(0L));
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
