/*
 * Groups the three purchase discount settings, first and second discount fields and payment-method
 * discount field, under a localized title, and links the four purchase documents, budget, order,
 * delivery notes and invoice, as children.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseDiscountSetting extends SettingsGroup {
    public PurchaseDiscountSetting(int id) {
        super(Messages.get("descuentosEnCompras"), id);
        // Mirrors SalesDiscountSetting, which adds a fourth key for assigning the discount.
        keys.add(ValueCache.findDescriptor("campo_descuento_en_compras"));
        keys.add(ValueCache.findDescriptor("campo_descuento_2_en_compras"));
        keys.add(ValueCache.findDescriptor("campo_descuento_forma_pago_compras"));
        children.add(PurchaseBudgetDocument.getInstance());
        children.add(PurchaseOrderDocument.getInstance());
        children.add(DeliveryNotes.getInstance());
        children.add(PurchaseInvoice.getInstance());
    }
};
