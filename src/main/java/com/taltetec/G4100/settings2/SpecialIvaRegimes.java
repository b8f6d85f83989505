package com.taltetec.G4100.settings2;

import com.taltetec.G4100.common.cache.ValueCache;
import com.taltetec.G4100.common.i18n.Messages;
import com.taltetec.G4100.core.modules.DeliveryNotes;
import com.taltetec.G4100.core.modules.PurchaseBudgetDocument;
import com.taltetec.G4100.core.modules.PurchaseInvoice;
import com.taltetec.G4100.core.modules.PurchaseOrderDocument;

/**
 * The regimen_agricultura and regimen_ganaderia_y_pesca keys, linked to the four purchase document
 * modules and to no sales module.
 */
public class SpecialIvaRegimes extends SettingsGroup {
    public SpecialIvaRegimes(int code) {
        super(Messages.get("ivaRegimenesEspeciales"), code);
        this.keys.add(ValueCache.findDescriptor("regimen_agricultura"));
        this.keys.add(ValueCache.findDescriptor("regimen_ganaderia_y_pesca"));
        this.children.add(PurchaseBudgetDocument.getInstance());
        this.children.add(PurchaseOrderDocument.getInstance());
        this.children.add(DeliveryNotes.getInstance());
        this.children.add(PurchaseInvoice.getInstance());
    }
}
