/*
 * List setting keyed serie_albaranar_pedidos, with a default of 0. Its apply() binds panel to
 * session table 88, like the other series settings.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class DeliveryNoteFromOrdersSeries extends AbstractListSetting {
	public DeliveryNoteFromOrdersSeries(DatabaseSession session) {
		super(session, "serie_albaranar_pedidos", Messages.get("serieParaAlbaranarPedidos"), new LongValue(0L));
		// Only required is set here; unlike the Default*Series settings, hidden and voice are left
		// at their base values.
		required = true;
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(88);
	}
}
