/*
 * Date list setting named fecha_facturacion_contratos with a LongValue default of 1. Its label
 * nests the contracts text in facturacionDe1, then in fechaEn1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.DateItems;
import com.taltetec.G4100.app.text.Messages;

public class InvoicingDateContract extends AbstractListSetting {
    public InvoicingDateContract(DatabaseSession databaseSession) {
        super(databaseSession, "fecha_facturacion_contratos", Messages.format("fechaEn1",
                new String[]{Messages.format("facturacionDe1", new String[]{Messages.get("contratos")})}),
                new LongValue(1L));
    }

    @Override
    public void apply() {
        // The value is picked from the DateItems.getInstance() list, which apply installs as
        // panel.
        panel = DateItems.getInstance();
    }
}
