/*
 * Builds the group for the single uso_de_acabados descriptor and links it to ten tables and views.
 * These are FinishSetTable, Articles, the sales-side BudgetDocument, OrderDocument, AlbaranView
 * and InvoiceListView, and the purchase-side PurchaseBudgetDocument, PurchaseOrderDocument,
 * DeliveryNotes and PurchaseInvoice. The group is flagged readOnly once all children are attached.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;

public class FinishesPreference extends SettingsGroup {
    public FinishesPreference(int code) {
        super(Messages.get("usarAcabados"), code);
        this.keys.add(ValueCache.findDescriptor("uso_de_acabados"));
        this.children.add(FinishSetTable.getInstance());
        this.children.add(Articles.getInstance());
        this.children.add(BudgetDocument.getStandardInstance());
        this.children.add(OrderDocument.getStandardInstance());
        // AlbaranView and InvoiceListView are reached through getAlbaran and getInvoiceView, while
        // the budget and order documents use getStandardInstance.
        this.children.add(AlbaranView.getAlbaran());
        this.children.add(InvoiceListView.getInvoiceView());
        this.children.add(PurchaseBudgetDocument.getInstance());
        this.children.add(PurchaseOrderDocument.getInstance());
        this.children.add(DeliveryNotes.getInstance());
        this.children.add(PurchaseInvoice.getInstance());
        // readOnly is set as the last step, after the key and all ten children.
        this.readOnly = true;
    }
}
