/*
 * Builds a settings group with the single default-quantity descriptor for expenses, attached to
 * ExpenseInvoiceTable.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.app.text.Messages;

public class DefaultQuantityExpensesField extends SettingsGroup {

	public DefaultQuantityExpensesField(int id) {
		super(Messages.get("cantidadPorOmisionEnGastos"),id);
		keys.add(ValueCache.findDescriptor("cantidad_por_omision_en_gastos"));
		children.add(ExpenseInvoiceTable.getInstance());
	}

}
