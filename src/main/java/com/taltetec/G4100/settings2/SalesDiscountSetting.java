/*
 * Groups the sales discount settings, first and second discount fields, payment-method discount
 * field and the discount-assignment setting, under a localized title, linked to the five standard
 * sales documents from budget to contract.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class SalesDiscountSetting extends SettingsGroup {
    public SalesDiscountSetting(int id) {
        super(Messages.get("descuentosEnVentas"), id);
        keys.add(ValueCache.findDescriptor("campo_descuento_en_ventas"));
        keys.add(ValueCache.findDescriptor("campo_descuento_2_en_ventas"));
        keys.add(ValueCache.findDescriptor("campo_descuento_forma_pago_ventas"));
        // This fourth key has no counterpart in PurchaseDiscountSetting, which stops at the
        // payment-method field.
        keys.add(ValueCache.findDescriptor("asignar_descuento"));
        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());
        children.add(ContractDocument.getStandard());
    }
};
