/*
 * Declares a hidden, required list setting for the traceability view, defaulting to entry 1. The
 * list source is bound in apply.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.SimpliExtend;
import com.taltetec.G4100.app.text.Messages;

public class TraceabilityView extends AbstractListSetting {

	public TraceabilityView(DatabaseSession session) {
		super(session, "vista_trazabilidad", Messages.format("vistaDe1",new String[]{Messages.get("trazabilidad")}), new LongValue(1L));
		required = true;
		hidden = true;
	}

	@Override
	public void apply() {
		// The panel stays unset until apply runs, as in DiaryBookView.
		panel = SimpliExtend.getInstance();
	}

}
