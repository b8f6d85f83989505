/*
 * List setting "serie_de_v_por_defecto", default 0, flagged required, hidden and voice; apply()
 * sets panel to Registry.lists entry 88, the entry the other series settings use.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class DefaultSalesSeriesParam extends AbstractListSetting {

	public DefaultSalesSeriesParam(
		DatabaseSession session
	) {
		super(
			session,
			"serie_de_v_por_defecto",
			Messages.get("serieDeVentasPorDefecto"),
			new LongValue(0L)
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
