package com.taltetec.G4100.settings2;

import com.taltetec.G4100.common.cache.ValueCache;
import com.taltetec.G4100.common.i18n.Messages;
import com.taltetec.G4100.core.modules.AlbaranView;
import com.taltetec.G4100.core.modules.BudgetDocument;
import com.taltetec.G4100.core.modules.ContractDocument;
import com.taltetec.G4100.core.modules.DeliveryNotes;
import com.taltetec.G4100.core.modules.ExpenseInvoiceTable;
import com.taltetec.G4100.core.modules.InvoiceListView;
import com.taltetec.G4100.core.modules.OrderDocument;
import com.taltetec.G4100.core.modules.PurchaseBudgetDocument;
import com.taltetec.G4100.core.modules.PurchaseInvoice;
import com.taltetec.G4100.core.modules.PurchaseOrderDocument;

/**
 * Three keys ending in _v, _c and _g, linked to sales, purchase and expense modules.
 */
public class RetentionsPreference extends SettingsGroup {
    public RetentionsPreference(int code) {
        super(Messages.get("usarRetenciones"), code);
        this.keys.add(ValueCache.findDescriptor("usar_retenciones_v"));
        this.keys.add(ValueCache.findDescriptor("usar_retenciones_c"));
        this.keys.add(ValueCache.findDescriptor("usar_retenciones_g"));
        // The same ten children as ValidIvas, except that Articles is absent and ContractDocument
        // is present.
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
