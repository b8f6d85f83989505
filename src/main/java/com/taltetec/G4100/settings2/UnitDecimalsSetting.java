/*
 * Groups the single unit-decimals setting under a localized title, links nine tables as children,
 * the article table, four sales documents and four purchase documents, and sets the read-only
 * flag.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class UnitDecimalsSetting extends SettingsGroup {
    public UnitDecimalsSetting(int id) {
        super(Messages.get("decimalesEnUnidades"), id);
        keys.add(ValueCache.findDescriptor("decimales_unidades"));
        // The article table leads here, whereas DefaultWarehouseSetting adds it last after its
        // warehouse table; the document order is otherwise the same.
        children.add(Articles.getInstance());
        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        // Unlike the quantity and discount groups, no contract document is linked among the sales
        // documents.
        children.add(InvoiceListView.getInvoiceView());
        children.add(PurchaseBudgetDocument.getInstance());
        children.add(PurchaseOrderDocument.getInstance());
        children.add(DeliveryNotes.getInstance());
        children.add(PurchaseInvoice.getInstance());
        readOnly=true;
    }
};
