/*
 * Settings group with a fixed, non-localized title and four ValueCache descriptors; a blank line
 * separates the first from the other three. It has three invoice-table children and adds 8 to
 * defaultIds.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PurchaseInvoice;

public class SiiDefaults extends SettingsGroup {

    public SiiDefaults(int id) {

        // The literal title bypasses Messages, so this code does not translate it.
        super("SII", id);

        keys.add(ValueCache.findDescriptor("sii_fecha_periodo"));

        keys.add(ValueCache.findDescriptor("sii_vista_facturas_v"));
        keys.add(ValueCache.findDescriptor("sii_vista_facturas_c"));
        keys.add(ValueCache.findDescriptor("sii_vista_facturas_g"));

        children.add(InvoiceListView.getInvoiceView());
        children.add(PurchaseInvoice.getInstance());
        children.add(ExpenseInvoiceTable.getInstance());

        defaultIds.add(8);

    }

}
