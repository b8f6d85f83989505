/*
 * Required, hidden and voice-flagged list setting keyed serie_fabriacion_por_defecto, with a
 * single-message label. Its apply() binds panel to session table 88.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DefaultManufacturingSeries extends AbstractListSetting {
	public DefaultManufacturingSeries(DatabaseSession session) {
		// The default is LongValue 1, not the 0 that most of the sibling series settings pass;
		// DefaultPurchaseSalesSeries also uses 1.
		super(session, "serie_fabriacion_por_defecto", Messages.get("serieDeFabricacionPorDefecto"), new LongValue(1L));
		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
