/*
 * Defines a list setting stored under colaboracion_concepto_gasto with default long value 0.
 * apply() takes its choices from Registry.AuditThread.getTable(186), the same source
 * CommissionExpenseConceptField uses.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.app.text.Messages;

public class CollabExpenseConceptField extends AbstractListSetting {
	public CollabExpenseConceptField(DatabaseSession session) {
		super(session, "colaboracion_concepto_gasto", 
				Messages.get("conceptoDeGastos"), new LongValue(0L));
	}
	@Override
	public void apply() {
		this.panel = Registry.AuditThread.getTable(186);
	}
}
