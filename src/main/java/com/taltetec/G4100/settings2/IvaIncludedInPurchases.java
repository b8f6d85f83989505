/*
 * Builds the group for the iva_incluido_en_compras descriptor and attaches five children: Articles
 * and the four purchase-side tables PurchaseBudgetDocument, PurchaseOrderDocument, DeliveryNotes
 * and PurchaseInvoice.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;

public class IvaIncludedInPurchases extends SettingsGroup {
    public IvaIncludedInPurchases(int code) {
        super(Messages.get("IVAIncluidoEnCompras"), code);
        this.keys.add(ValueCache.findDescriptor("iva_incluido_en_compras"));
        // Articles comes first and is shared with the sales counterpart group; the purchase tables
        // follow.
        this.children.add(Articles.getInstance());
        this.children.add(PurchaseBudgetDocument.getInstance());
        this.children.add(PurchaseOrderDocument.getInstance());
        this.children.add(DeliveryNotes.getInstance());
        this.children.add(PurchaseInvoice.getInstance());
    }
}
