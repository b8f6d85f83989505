/*
 * Groups the operation-description settings for sales, purchases and expenses under a localized
 * title and links three children, the sales invoice view, the purchase invoice table and the
 * expense invoice table, in the same order as the keys.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.app.text.Messages;

public class OperationDescriptionSetting extends SettingsGroup {
    public OperationDescriptionSetting(int id) {
        super(Messages.get("descripcionOperaciones"), id);
        keys.add(ValueCache.findDescriptor("descripcion_operacion_ventas"));
        keys.add(ValueCache.findDescriptor("descripcion_operacion_compras"));
        keys.add(ValueCache.findDescriptor("descripcion_operacion_gastos"));
        children.add(InvoiceListView.getInvoiceView());
        children.add(PurchaseInvoice.getInstance());
        children.add(ExpenseInvoiceTable.getInstance());
    }
};
