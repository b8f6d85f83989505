/*
 * Groups five electronic-invoice settings, signature, article reference, issuer and receiver
 * transaction references and item description, with the sales invoice view as its only child.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.InvoiceListView;

public class ElectronicInvoiceSetting extends SettingsGroup {
    public ElectronicInvoiceSetting(int id) {
        // The title is passed as a literal string, unlike the other groups, which take theirs from
        // Messages.
        super("Factura-e", id);
        keys.add(ValueCache.findDescriptor("firma_factura_electronica"));
        keys.add(ValueCache.findDescriptor("factura_e_referencia_articulos"));
        keys.add(ValueCache.findDescriptor("factura_e_issuer_transaction_referen"));
        keys.add(ValueCache.findDescriptor("factura_e_receiver_transaction_refere"));
        keys.add(ValueCache.findDescriptor("factura_e_item_description"));
        children.add(InvoiceListView.getInvoiceView());
    }
};
