/*
 * Builds a read-only settings group holding the decimales_precios_gastos descriptor, with the
 * expense invoice table linked as its only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;

public class ExpensePriceDecimalsPanel extends SettingsGroup {
    public ExpensePriceDecimalsPanel (int id) {
		super(Messages.get("decimalesEnPreciosDeGastos"), id);

		keys.add(ValueCache.findDescriptor("decimales_precios_gastos"));
		children.add(ExpenseInvoiceTable.getInstance());

		readOnly = true;
	}
}
