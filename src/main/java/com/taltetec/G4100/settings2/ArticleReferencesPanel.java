/*
 * Builds the settings group for the seven article reference descriptors and links it to the
 * article table and nine document tables on the sales and purchase sides. The constructor fills
 * the inherited keys and children collections in a fixed order, so the descriptor with suffix 1
 * comes first in keys.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;

public class ArticleReferencesPanel extends SettingsGroup {
    public ArticleReferencesPanel(int firstId) {
        super(Messages.get("referenciasDeArticulos"), firstId);
        // Descriptors are looked up by exact name; the seven names differ only by their numeric
        // suffix, 1 to 7, and are appended in that order.
        keys.add(ValueCache.findDescriptor("referencia_articulos_1"));
        keys.add(ValueCache.findDescriptor("referencia_articulos_2"));
        keys.add(ValueCache.findDescriptor("referencia_articulos_3"));
        keys.add(ValueCache.findDescriptor("referencia_articulos_4"));
        keys.add(ValueCache.findDescriptor("referencia_articulos_5"));
        keys.add(ValueCache.findDescriptor("referencia_articulos_6"));
        keys.add(ValueCache.findDescriptor("referencia_articulos_7"));
        // Ten children in all: articles first, then budget, order, delivery note, invoice and
        // contract tables, then the four purchase tables.
        children.add(Articles.getInstance());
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
