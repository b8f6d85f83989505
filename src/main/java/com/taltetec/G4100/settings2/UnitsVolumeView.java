/*
 * Declares a list setting for the units of article volume, defaulting to entry 2.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.VolumeUnit;
import com.taltetec.G4100.app.text.Messages;

public class UnitsVolumeView extends AbstractListSetting {

	public UnitsVolumeView(DatabaseSession session) {
		super(session, "volumen_articulos_unidades", Messages.get("unidades"), new LongValue(2L));
	}

	@Override
	public void apply() {
		// The panel is reassigned from VolumeUnit.create() on every apply call.
		panel = VolumeUnit.create();
	}

}
