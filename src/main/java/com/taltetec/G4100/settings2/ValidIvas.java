/*
 * Builds the valid IVA group, which adds no keys and instead sets a form plus ten children. The
 * children are Articles, the four sales-side views, the four purchase-side tables and
 * ExpenseInvoiceTable.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.ValidVatTable;

public class ValidIvas extends SettingsGroup {
    public ValidIvas(int code) {
        super(Messages.get("IVAsValidos"), code);
        // Unlike the other groups here, this one assigns form from ValidVatTable.instance() and
        // never touches keys, so no ValueCache descriptors are added.
        this.form = ValidVatTable.instance();
        this.children.add(Articles.getInstance());
        this.children.add(BudgetDocument.getStandardInstance());
        this.children.add(OrderDocument.getStandardInstance());
        this.children.add(AlbaranView.getAlbaran());
        this.children.add(InvoiceListView.getInvoiceView());
        this.children.add(PurchaseBudgetDocument.getInstance());
        this.children.add(PurchaseOrderDocument.getInstance());
        this.children.add(DeliveryNotes.getInstance());
        this.children.add(PurchaseInvoice.getInstance());
        this.children.add(ExpenseInvoiceTable.getInstance());
    }
}
