package com.taltetec.G4100.settings2;

import com.taltetec.G4100.common.cache.ValueCache;
import com.taltetec.G4100.common.i18n.Messages;
import com.taltetec.G4100.core.modules.AlbaranView;
import com.taltetec.G4100.core.modules.Articles;
import com.taltetec.G4100.core.modules.BudgetDocument;
import com.taltetec.G4100.core.modules.InvoiceListView;
import com.taltetec.G4100.core.modules.OrderDocument;

/**
 * Sales counterpart of IvaIncludedInPurchases. It also carries anadir_iva_en_tpv and links
 * Articles with four sales modules, leaving out ContractDocument.
 */
public class IvaIncludedInSales extends SettingsGroup {
    public IvaIncludedInSales(int code) {
        super(Messages.get("IVAIncluidoEnVentas"), code);
        this.keys.add(ValueCache.findDescriptor("iva_incluido_en_ventas"));
        this.keys.add(ValueCache.findDescriptor("anadir_iva_en_tpv"));
        this.children.add(Articles.getInstance());
        this.children.add(BudgetDocument.getStandardInstance());
        this.children.add(OrderDocument.getStandardInstance());
        this.children.add(AlbaranView.getAlbaran());
        this.children.add(InvoiceListView.getInvoiceView());
    }
}
