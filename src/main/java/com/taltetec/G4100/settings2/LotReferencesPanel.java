/*
 * Builds the settings group for the two lot reference descriptors and links it to the article and
 * lot tables plus eight document tables. Unlike the article references group, it does not include
 * the contract table.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;

public class LotReferencesPanel extends SettingsGroup {
    public LotReferencesPanel(int firstId) {
        super(Messages.get("referenciasDeLotes"), firstId);
        // Names differ only by suffix and are appended 1 then 2.
        keys.add(ValueCache.findDescriptor("referencia_lotes_1"));
        keys.add(ValueCache.findDescriptor("referencia_lotes_2"));
        // Children are appended in a fixed order, ten in all, with the article and lot tables
        // first.
        children.add(Articles.getInstance());
        children.add(Lot.getInstance());
        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());
        children.add(PurchaseBudgetDocument.getInstance());
        children.add(PurchaseOrderDocument.getInstance());
        children.add(DeliveryNotes.getInstance());
        children.add(PurchaseInvoice.getInstance());
    }
}
