/*
 * Required, hidden and voice-flagged list setting keyed seleccion_tique_TPV, with a LongValue
 * default of 1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SeleccionTiqueTpv;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class TpvTicketSelection extends AbstractListSetting {
	public TpvTicketSelection(DatabaseSession session) {
		super(session, "seleccion_tique_TPV", Messages.get("seleccionTiqueTPV"), new LongValue(1L));
		required = true;
		hidden = true;
		voice = true;
	}
	
	@Override
	public void apply() {
		// Here panel comes from the SeleccionTiqueTpv.getInstance() accessor rather than from a
		// numbered session table.
		panel = SeleccionTiqueTpv.getInstance();
	}
}
