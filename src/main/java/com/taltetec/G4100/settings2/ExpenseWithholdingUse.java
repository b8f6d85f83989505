/*
 * Boolean setting keyed usar_retenciones_g that defaults to false and is labelled only with
 * gastos; its siblings use compras and ventas.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

@SuppressWarnings("serial")
public class ExpenseWithholdingUse extends Setting {
	public ExpenseWithholdingUse(DatabaseSession session) {
		super(0, "usar_retenciones_g", Messages.get("gastos"), new BooleanValue(false));
	}
}
