/*
 * Boolean setting named campo_contrato_en_gastos, false by default; its label fills the two slots
 * of campo1en2 with the contrato and gastos messages.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

public class ExpenseContractFieldSetting extends Setting {

	public ExpenseContractFieldSetting(DatabaseSession session) {
		super(0, "campo_contrato_en_gastos", Messages.format("campo1en2", new String[] { Messages.get("contrato"), Messages.get("gastos") }), new BooleanValue(false));
	}

}
