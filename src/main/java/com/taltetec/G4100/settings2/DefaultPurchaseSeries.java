/*
 * Required, hidden and voice-flagged list setting keyed serie_de_c_por_defecto, with a default of
 * 0. Its apply() binds panel to session table 88.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultPurchaseSeries extends AbstractListSetting {
	public DefaultPurchaseSeries(DatabaseSession session) {
		// The key differs from the combined purchase/sales setting's serie_de_cv_por_defecto only
		// by the missing v, so keep the two distinct when editing.
		super(session, "serie_de_c_por_defecto", Messages.get("serieDeComprasPorDefecto"), new LongValue(0L));
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
