/*
 * Builds the expense line entry group with two descriptors, intro_lineas_gastos_poner_cant_1 and
 * intro_lineas_gastos_permi_cant_0; its only child is the table returned by
 * ExpenseInvoiceTable.getInstance().
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;

public class ExpenseLineEntry extends SettingsGroup {
    public ExpenseLineEntry(int code) {
        super(Messages.get("introduccionDeLineasDeGastos"), code);
        this.keys.add(ValueCache.findDescriptor("intro_lineas_gastos_poner_cant_1"));
        this.keys.add(ValueCache.findDescriptor("intro_lineas_gastos_permi_cant_0"));
        this.children.add(ExpenseInvoiceTable.getInstance());
    }
}
