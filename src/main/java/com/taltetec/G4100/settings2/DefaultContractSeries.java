/*
 * Required, hidden and voice-flagged list setting keyed serie_contratos_defecto, with a LongValue
 * default of 0. Its apply() binds panel to session table 88.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultContractSeries extends AbstractListSetting {
	public DefaultContractSeries(DatabaseSession session) {
		// The label is Messages.format of serieDe1PorDefecto with one argument, the contratos
		// text. The invoice, order and delivery-note series build their labels with this same
		// pattern.
		super(session, "serie_contratos_defecto", Messages.format("serieDe1PorDefecto", new String[]{Messages.get("contratos")}), new LongValue(0L));
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
