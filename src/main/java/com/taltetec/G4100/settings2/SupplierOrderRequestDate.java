/*
 * Date list setting named fecha_pedir_a_proveedor with a LongValue default of 1. Its label puts
 * the pedirAProveedor text into fechaEn1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.DateItems;
import com.taltetec.G4100.app.text.Messages;

public class SupplierOrderRequestDate extends AbstractListSetting {
    public SupplierOrderRequestDate(DatabaseSession databaseSession) {
        super(databaseSession, "fecha_pedir_a_proveedor", Messages.format("fechaEn1",
                new String[]{Messages.get("pedirAProveedor")}), new LongValue(1L));
    }

    @Override
    public void apply() {
        // The value is picked from the DateItems.getInstance() list, which apply installs as
        // panel.
        panel = DateItems.getInstance();
    }
}
