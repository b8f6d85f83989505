/*
 * Decimal setting named contratos_1_estrella with default DecimalValue(0L, 2). Its label joins the
 * contracts text, " (1) " and the lowercased star text.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class ContractsOneStarSetting extends Setting {
    public ContractsOneStarSetting(DatabaseSession databaseSession) {
        super(6, "contratos_1_estrella", Messages.get("contratos") + " (1) " +
                Messages.get("estrella").toLowerCase(), new DecimalValue(0L, 2));
        maxLength = 16;
        // Like the other star settings, extra comes from decimales_precios_totales, and the cast
        // throws ClassCastException for a non-IntValue entry.
        extra =
                ((IntValue)databaseSession.config.mapByName("decimales_precios_totales")).getInteger();
    }
}
