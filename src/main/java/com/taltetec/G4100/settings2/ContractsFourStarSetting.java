/*
 * Decimal setting named contratos_4_estrella, labelled "(4)", with default DecimalValue(0L, 2) and
 * at most 16 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class ContractsFourStarSetting extends Setting {
    public ContractsFourStarSetting(DatabaseSession databaseSession) {
        super(6, "contratos_4_estrella", "(4)", new DecimalValue(0L, 2));
        maxLength = 16;
        // extra is read from config entry decimales_precios_totales, and the cast fails if that
        // entry is not an IntValue.
        extra =
                ((IntValue)databaseSession.config.mapByName("decimales_precios_totales")).getInteger();
    }
}
