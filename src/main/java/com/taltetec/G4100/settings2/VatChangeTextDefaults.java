/*
 * Settings group titled by filling the texto1 pattern with the cambiosIVA text. It holds two
 * ValueCache descriptors and nine document-table children in a fixed order, with no default ids.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.app.text.Messages;

public class VatChangeTextDefaults extends SettingsGroup {

    public VatChangeTextDefaults(int id) {

        super(Messages.format("texto1", Messages.get("cambiosIVA")), id);

        keys.add(ValueCache.findDescriptor("texto_iva_incluido"));
        keys.add(ValueCache.findDescriptor("texto_iva_no_incluido"));

        // The first five children are the same instances SalesRateDefaults lists after its
        // PersonaTable entry, in the same order.
        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());
        children.add(ContractDocument.getStandard());
        // The last four match the document children of PurchaseRateDefaults, also in the same
        // order.
        children.add(PurchaseBudgetDocument.getInstance());
        children.add(PurchaseOrderDocument.getInstance());
        children.add(DeliveryNotes.getInstance());
        children.add(PurchaseInvoice.getInstance());

    }

}
