/*
 * Builds the settings group for four options shared by purchase and sales documents: the class,
 * expected date and type fields and a footer option. It links the group to five sales-side tables,
 * contracts included, and to four purchase-side tables.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;

public class PurchaseSalesOptionsPanel extends SettingsGroup {
    public PurchaseSalesOptionsPanel(int firstId) {
        super(Messages.get("opcionesComprasVentas"), firstId);
        // All four descriptors are found by exact name; none is added to defaultIds, and readOnly
        // is left as inherited.
        keys.add(ValueCache.findDescriptor("campo_clase_en_compras_ventas"));
        keys.add(ValueCache.findDescriptor("campo_fecha_prevista_en_compras_ventas"));
        keys.add(ValueCache.findDescriptor("campo_tipo_en_compras_ventas"));
        keys.add(ValueCache.findDescriptor("pie_alto_compras_ventas"));
        // Children follow this order: budget, order, delivery note, invoice, contract, then the
        // purchase tables.
        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());
        children.add(ContractDocument.getStandard());
        children.add(PurchaseBudgetDocument.getInstance());
        children.add(PurchaseOrderDocument.getInstance());
        children.add(DeliveryNotes.getInstance());
        children.add(PurchaseInvoice.getInstance());
    }
}
