/*
 * Date list setting named fecha_pago_facturas with a LongValue default of 1. Its label nests the
 * invoices text in pagoDe1, then that result in fechaEn1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.DateItems;
import com.taltetec.G4100.app.text.Messages;

public class InvoicePaymentDate extends AbstractListSetting {
    public InvoicePaymentDate(DatabaseSession databaseSession) {
        super(databaseSession, "fecha_pago_facturas", Messages.format("fechaEn1",
                new String[]{Messages.format("pagoDe1", new String[]{Messages.get("facturas")})}),
                new LongValue(1L));
    }

    @Override
    public void apply() {
        // The value is picked from the DateItems.getInstance() list, which apply installs as
        // panel.
        panel = DateItems.getInstance();
    }
}
