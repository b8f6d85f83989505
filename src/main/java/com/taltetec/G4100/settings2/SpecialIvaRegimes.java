/*
 * Builds a group for the regimen_agricultura and regimen_ganaderia_y_pesca descriptors and
 * attaches only the four purchase-side tables, so neither Articles nor any sales view is a child
 * here.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;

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
