/*
 * Settings group for the number of sale prices, linked to the rates table, the article table and
 * four sales document tables; contracts and purchase tables are not included.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.InvoiceListView;

public class SalePricesCountPanel extends SettingsGroup {
    public SalePricesCountPanel(int firstId) {
        super(Messages.get("numeroDePreciosDeVenta"), firstId);
        keys.add(ValueCache.findDescriptor("numero_de_precios_de_venta"));
        // Rates is reached through find() rather than a getInstance accessor.
        children.add(Rates.find());
        children.add(Articles.getInstance());
        children.add(BudgetDocument.getStandardInstance());
        children.add(OrderDocument.getStandardInstance());
        children.add(AlbaranView.getAlbaran());
        children.add(InvoiceListView.getInvoiceView());
    }
}
