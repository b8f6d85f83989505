/*
 * List setting "peso_vehiculos_unidades", default 2, with no extra flags; apply() sets panel to
 * the result of WeightUnit.create() rather than a Registry list or a getInstance() call.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.WeightUnit;
import com.taltetec.G4100.app.text.Messages;

public class VehicleWeightUnitsParam extends AbstractListSetting {

	public VehicleWeightUnitsParam(
		DatabaseSession session
	) {
		super(
			session,
			"peso_vehiculos_unidades",
			Messages.get("unidades"),
			new LongValue(2L)
		);
	}

	@Override
	public void apply() {
		panel = WeightUnit.create();
	}
}
