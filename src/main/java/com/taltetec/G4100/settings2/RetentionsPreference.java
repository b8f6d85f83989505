/*
 * Builds the group for three retention descriptors and attaches ten children covering the
 * sales-side views, contracts, the purchase-side tables and expense invoices.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;

public class RetentionsPreference extends SettingsGroup {
    public RetentionsPreference(int code) {
        super(Messages.get("usarRetenciones"), code);
        // All three descriptors (usar_retenciones_v, usar_retenciones_c and usar_retenciones_g)
        // are added in that order before any child.
        this.keys.add(ValueCache.findDescriptor("usar_retenciones_v"));
        this.keys.add(ValueCache.findDescriptor("usar_retenciones_c"));
        this.keys.add(ValueCache.findDescriptor("usar_retenciones_g"));
        // Children run through the five sales-side views, including
        // ContractDocument.getStandard(), then the four purchase tables, and end with
        // ExpenseInvoiceTable, ten in all.
        this.children.add(BudgetDocument.getStandardInstance());
        this.children.add(OrderDocument.getStandardInstance());
        this.children.add(AlbaranView.getAlbaran());
        this.children.add(InvoiceListView.getInvoiceView());
        this.children.add(ContractDocument.getStandard());
        this.children.add(PurchaseBudgetDocument.getInstance());
        this.children.add(PurchaseOrderDocument.getInstance());
        this.children.add(DeliveryNotes.getInstance());
        this.children.add(PurchaseInvoice.getInstance());
        this.children.add(ExpenseInvoiceTable.getInstance());
    }
}
