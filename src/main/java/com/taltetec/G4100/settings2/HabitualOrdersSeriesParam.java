/*
 * List setting "serie_pedidos_habituales", default 0, with no required, hidden or voice flag set;
 * apply() sets panel to Registry.lists entry 88.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class HabitualOrdersSeriesParam extends AbstractListSetting {

	public HabitualOrdersSeriesParam(
		DatabaseSession session
	) {
		super(
			session,
			"serie_pedidos_habituales",
			Messages.get("seriePedidosHabituales"),
			new LongValue(0L)
		);
	}

	@Override
	public void apply() {
		panel = Registry.lists.get(
			88
		);
	}
}
