/*
 * Builds a group for the one intro_lineas_busqueda_superpuesta descriptor and attaches twelve
 * children. The setting therefore spans sales documents, contracts, purchase documents, kits,
 * manufacturing and inventory count.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.Kit;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;

public class LineEntryIntroduction extends SettingsGroup {
    public LineEntryIntroduction(int code) {
        super(Messages.get("introduccionDeLineas"), code);
        this.keys.add(ValueCache.findDescriptor("intro_lineas_busqueda_superpuesta"));
        // Children are added in this order: five sales-side views ending with
        // ContractDocument.getStandard(), then four purchase-side tables, then Kit,
        // ManufacturingTable and InventoryCountTable, giving 5 + 4 + 3 = 12.
        this.children.add(BudgetDocument.getStandardInstance());
        this.children.add(OrderDocument.getStandardInstance());
        this.children.add(AlbaranView.getAlbaran());
        this.children.add(InvoiceListView.getInvoiceView());
        this.children.add(ContractDocument.getStandard());
        this.children.add(PurchaseBudgetDocument.getInstance());
        this.children.add(PurchaseOrderDocument.getInstance());
        this.children.add(DeliveryNotes.getInstance());
        this.children.add(PurchaseInvoice.getInstance());
        this.children.add(Kit.getInstance());
        this.children.add(ManufacturingTable.getInstance());
        this.children.add(InventoryCountTable.getInstance());
    }
}
