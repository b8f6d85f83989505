/*
 * Settings group with a single ValueCache descriptor and six children, in the order added: the
 * table from Rates.find, then ProveedorTable and four purchase document tables. It adds no default
 * ids.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.app.text.Messages;

public class PurchaseRateDefaults extends SettingsGroup {

    public PurchaseRateDefaults(int id) {

        super(Messages.get("tarifaPorOmisionEnCompras"), id);

        keys.add(ValueCache.findDescriptor("tarifa_por_omision_en_compras"));

        // Rates is obtained with find rather than getInstance, as SalesRateDefaults also does.
        children.add(Rates.find());
        children.add(ProveedorTable.getInstance());
        children.add(PurchaseBudgetDocument.getInstance());
        children.add(PurchaseOrderDocument.getInstance());
        children.add(DeliveryNotes.getInstance());
        children.add(PurchaseInvoice.getInstance());

    }

}
