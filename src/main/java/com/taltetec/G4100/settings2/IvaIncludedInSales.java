/*
 * Builds the sales counterpart of the purchase IVA group, with two descriptors
 * (iva_incluido_en_ventas and anadir_iva_en_tpv) and five children: Articles and the four
 * sales-side views.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;

public class IvaIncludedInSales extends SettingsGroup {
    public IvaIncludedInSales(int code) {
        super(Messages.get("IVAIncluidoEnVentas"), code);
        this.keys.add(ValueCache.findDescriptor("iva_incluido_en_ventas"));
        // anadir_iva_en_tpv is placed in this group even though no TPV table appears among its
        // children.
        this.keys.add(ValueCache.findDescriptor("anadir_iva_en_tpv"));
        this.children.add(Articles.getInstance());
        this.children.add(BudgetDocument.getStandardInstance());
        this.children.add(OrderDocument.getStandardInstance());
        this.children.add(AlbaranView.getAlbaran());
        this.children.add(InvoiceListView.getInvoiceView());
    }
}
