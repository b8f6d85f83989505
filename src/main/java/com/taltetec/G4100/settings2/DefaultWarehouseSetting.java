/*
 * Groups the single default-warehouse setting under a localized title, links ten tables as
 * children, the warehouse table, four sales documents, four purchase documents and the article
 * table, then sets the read-only flag.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.app.text.Messages;

public class DefaultWarehouseSetting extends SettingsGroup {
    public DefaultWarehouseSetting(int id) {
        super(Messages.get("almacenPorDefecto"), id);
        keys.add(ValueCache.findDescriptor("almacen_por_defecto"));
        // The warehouse table goes first; the sales documents follow in budget, order, delivery
        // note, invoice order, as in the other groups of this package.
        children.add(Warehouse.getWarehouse());
        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());
        // Purchase documents follow in the same budget, order, delivery note, invoice sequence.
        children.add(PurchaseBudgetDocument.getInstance());
        children.add(PurchaseOrderDocument.getInstance());
        children.add(DeliveryNotes.getInstance());
        children.add(PurchaseInvoice.getInstance());
        // Articles comes last here, whereas UnitDecimalsSetting adds it first.
        children.add(Articles.getInstance());
        readOnly=true;
    }
};
