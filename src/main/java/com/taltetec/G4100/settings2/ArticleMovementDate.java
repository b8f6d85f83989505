/*
 * Date list setting named fecha_movimientos_articulos with a LongValue default of 1. Its label
 * puts the article-movements text into the fechaEn1 message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.DateItems;
import com.taltetec.G4100.app.text.Messages;

public class ArticleMovementDate extends AbstractListSetting {
    public ArticleMovementDate(DatabaseSession databaseSession) {
        super(databaseSession, "fecha_movimientos_articulos", Messages.format("fechaEn1",
                new String[]{Messages.get("movimientosDeArticulo")}), new LongValue(1L));
    }

    @Override
    public void apply() {
        // The value is picked from the DateItems.getInstance() list, which apply installs as
        // panel.
        panel = DateItems.getInstance();
    }
}
