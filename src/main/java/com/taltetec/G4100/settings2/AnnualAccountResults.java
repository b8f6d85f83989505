/*
 * List setting keyed resultados_contables_cuenta_anual with a LongValue default of 0 and a label
 * from Messages. Its apply() points the inherited panel field at table 216 of the session's
 * tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class AnnualAccountResults extends AbstractListSetting {
	public AnnualAccountResults(DatabaseSession session) {
		super(session, "resultados_contables_cuenta_anual", Messages.get("definicionesCuentasAnuales"), new LongValue(0L));
	}

	@Override
	public void apply() {
		panel = session.tables.getTable(216);
	}
}
