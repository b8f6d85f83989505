/*
 * Defines a list setting stored under comision_concepto_gasto with default long value 0. apply()
 * takes its choices from Registry.AuditThread.getTable(186), as CollabExpenseConceptField does.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CommissionExpenseConceptField extends AbstractListSetting {
	public CommissionExpenseConceptField(DatabaseSession session) {
		super(session, "comision_concepto_gasto", 
				Messages.get("conceptoDeGastos"), new LongValue(0L));
	}
	@Override
	public void apply() {
		this.panel = Registry.AuditThread.getTable(186);
	}
}
