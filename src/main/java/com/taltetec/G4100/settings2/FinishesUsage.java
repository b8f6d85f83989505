/*
 * List setting keyed uso_de_acabados, with a LongValue default of 1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.UsoDeAcabados;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class FinishesUsage extends AbstractListSetting {
	public FinishesUsage(DatabaseSession session) {
		super(session, "uso_de_acabados", Messages.get("usarAcabados"), new LongValue(1L));
	}

	@Override
	public void apply() {
		// Here panel comes from the UsoDeAcabados.getInstance() accessor rather than from the
		// session's tables, so it is not tied to a table number.
		panel = UsoDeAcabados.getInstance();
	}
}
