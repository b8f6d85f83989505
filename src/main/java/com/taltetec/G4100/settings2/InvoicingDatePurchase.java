/*
 * Date list setting named fecha_facturacion_compras with a LongValue default of 1. Its label puts
 * the single facturacionCompras text into fechaEn1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.DateItems;
import com.taltetec.G4100.app.text.Messages;

public class InvoicingDatePurchase extends AbstractListSetting {
    public InvoicingDatePurchase(DatabaseSession databaseSession) {
        super(databaseSession, "fecha_facturacion_compras", Messages.format("fechaEn1",
                new String[]{Messages.get("facturacionCompras")}), new LongValue(1L));
    }

    @Override
    public void apply() {
        // The value is picked from the DateItems.getInstance() list, which apply installs as
        // panel.
        panel = DateItems.getInstance();
    }
}
