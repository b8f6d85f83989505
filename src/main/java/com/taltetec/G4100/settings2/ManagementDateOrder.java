/*
 * Date list setting named fecha_gestion_pedidos with a LongValue default of 1. Its label nests the
 * orders text in gestionDe1, then in fechaEn1.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.DateItems;
import com.taltetec.G4100.app.text.Messages;

public class ManagementDateOrder extends AbstractListSetting {
    public ManagementDateOrder(DatabaseSession databaseSession) {
        super(databaseSession, "fecha_gestion_pedidos", Messages.format("fechaEn1",
                new String[]{Messages.format("gestionDe1", new String[]{Messages.get("pedidos")})}),
                new LongValue(1L));
    }

    @Override
    public void apply() {
        // The value is picked from the DateItems.getInstance() list, which apply installs as
        // panel.
        panel = DateItems.getInstance();
    }
}
