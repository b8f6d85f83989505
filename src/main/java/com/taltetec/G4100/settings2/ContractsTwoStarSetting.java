/*
 * Decimal setting named contratos_2_estrella, labelled "(2)", with default DecimalValue(0L, 2) and
 * at most 16 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class ContractsTwoStarSetting extends Setting {
    public ContractsTwoStarSetting(DatabaseSession databaseSession) {
        super(6, "contratos_2_estrella", "(2)", new DecimalValue(0L, 2));
        maxLength = 16;
        // extra is read from config entry decimales_precios_totales, and the cast fails if that
        // entry is not an IntValue.
        extra =
                ((IntValue)databaseSession.config.mapByName("decimales_precios_totales")).getInteger();
    }
}
