/*
 * Required, hidden and voice-flagged list setting keyed serie_de_cv_por_defecto. Its apply() binds
 * panel to session table 88.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultPurchaseSalesSeries extends AbstractListSetting {
	public DefaultPurchaseSalesSeries(DatabaseSession session) {
		// The default here is 1, whereas the purchase-only sibling DefaultPurchaseSeries defaults
		// to 0.
		super(session, "serie_de_cv_por_defecto", Messages.get("serieDeComprasVentasPorDefecto"), new LongValue(1L));
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
