/*
 * List setting "ajuste_existencias_serie", default 1, required and hidden but not voice; apply()
 * sets panel to Registry.lists entry 88, shared with the other series settings.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class StockAdjustmentSeriesParam extends AbstractListSetting {

	public StockAdjustmentSeriesParam(
		DatabaseSession session
	) {
		super(
			session,
			"ajuste_existencias_serie",
			Messages.get("serie"),
			new LongValue(1L)
		);

		required = true;
		hidden = true;
	}

	@Override
	public void apply() {
		panel = Registry.lists.get(
			88
		);
	}
}
