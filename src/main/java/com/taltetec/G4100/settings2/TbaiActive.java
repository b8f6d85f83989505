package com.taltetec.G4100.settings2;

import com.taltetec.G4100.app.values.LongValue;
import com.taltetec.G4100.app.views.TipoActivo;
import com.taltetec.G4100.core.db.DatabaseSession;
import com.taltetec.G4100.core.i18n.Messages;

public class TbaiActive extends AbstractListSetting {
	public TbaiActive(DatabaseSession s) {
		super(s, "tbai_activo", Messages.get("activo"), new LongValue(1L));
		required = true;
	}
	@Override
	public void apply() {
		// The list comes from a view factory rather than the table registry; the default selection
		// is 1.
		panel = TipoActivo.create();
	}
}
