/*
 * List setting "serie_ventas_moviles", default 1, with no extra flags; apply() sets panel to
 * Registry.lists entry 88, as the other series settings do.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class MobileSalesSeriesParam extends AbstractListSetting {

	public MobileSalesSeriesParam(
		DatabaseSession session
	) {
		super(
			session,
			"serie_ventas_moviles",
			Messages.get("serieParaVentasMoviles"),
			new LongValue(1L)
		);
	}

	@Override
	public void apply() {
		panel = Registry.lists.get(
			88
		);
	}
}
