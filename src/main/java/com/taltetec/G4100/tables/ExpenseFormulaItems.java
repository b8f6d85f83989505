/*
 * Defines the two-entry list keyed "ti_formulas_gastos", offering fixed and variable labels from
 * Messages, with a fresh instance returned by each getInstance call.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class ExpenseFormulaItems extends ListaTipo {
	private ExpenseFormulaItems() {
		super("ti_formulas_gastos", Messages.get("formulasGastos"));
		addItem(new TextValue(Messages.get("fijo")));
		addItem(new TextValue(Messages.get("variable")));
	}
	
	public static ExpenseFormulaItems getInstance() {
		return new ExpenseFormulaItems();
	}
}
