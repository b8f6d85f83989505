package com.taltetec.G4100.settings2;

import com.taltetec.G4100.common.cache.ValueCache;
import com.taltetec.G4100.common.i18n.Messages;
import com.taltetec.G4100.core.modules.AlbaranView;
import com.taltetec.G4100.core.modules.Articles;
import com.taltetec.G4100.core.modules.BudgetDocument;
import com.taltetec.G4100.core.modules.DeliveryNotes;
import com.taltetec.G4100.core.modules.FinishSetTable;
import com.taltetec.G4100.core.modules.InvoiceListView;
import com.taltetec.G4100.core.modules.OrderDocument;
import com.taltetec.G4100.core.modules.PurchaseBudgetDocument;
import com.taltetec.G4100.core.modules.PurchaseInvoice;
import com.taltetec.G4100.core.modules.PurchaseOrderDocument;

/**
 * One key, uso_de_acabados. FinishSetTable is the first child, ahead of Articles and the document
 * modules, and readOnly is set last.
 */
public class FinishesPreference extends SettingsGroup {
    public FinishesPreference(int code) {
        super(Messages.get("usarAcabados"), code);
        this.keys.add(ValueCache.findDescriptor("uso_de_acabados"));
        // Unlike RetentionsPreference, ContractDocument and ExpenseInvoiceTable are not children
        // here.
        this.children.add(FinishSetTable.getInstance());
        this.children.add(Articles.getInstance());
        this.children.add(BudgetDocument.getStandardInstance());
        this.children.add(OrderDocument.getStandardInstance());
        this.children.add(AlbaranView.getAlbaran());
        this.children.add(InvoiceListView.getInvoiceView());
        this.children.add(PurchaseBudgetDocument.getInstance());
        this.children.add(PurchaseOrderDocument.getInstance());
        this.children.add(DeliveryNotes.getInstance());
        this.children.add(PurchaseInvoice.getInstance());
        this.readOnly = true;
    }
}
