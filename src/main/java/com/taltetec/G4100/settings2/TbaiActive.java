/*
 * Required list setting "tbai_activo", default 1, labelled with the localized "activo" text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.TipoActivo;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

public class TbaiActive extends AbstractListSetting {
	public TbaiActive(DatabaseSession s) {
		super(s, "tbai_activo", Messages.get("activo"), new LongValue(1L));
		required = true;
	}
	@Override
	public void apply() {
		// panel is reassigned from TipoActivo.create() on each apply() call.
		panel = TipoActivo.create();
	}
}
