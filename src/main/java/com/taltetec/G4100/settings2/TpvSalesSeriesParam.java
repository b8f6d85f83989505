/*
 * List setting "serie_ventas_tpv", default 1, flagged required, hidden and voice; apply() sets
 * panel to Registry.lists entry 88, the entry the other series settings use.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class TpvSalesSeriesParam extends AbstractListSetting {

	public TpvSalesSeriesParam(
		DatabaseSession session
	) {
		super(
			session,
			"serie_ventas_tpv",
			Messages.get("serieParaVentasTPV"),
			new LongValue(1L)
		);

		required = true;
		hidden = true;
		voice = true;
	}

	@Override
	public void apply() {
		panel = Registry.lists.get(
			88
		);
	}
}
