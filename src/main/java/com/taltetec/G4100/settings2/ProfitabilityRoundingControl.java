/*
 * Decimal setting named control_rentabilidad_redondeo with default DecimalValue(0L, 2) and at most
 * 16 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

public class ProfitabilityRoundingControl extends Setting {
    public ProfitabilityRoundingControl(DatabaseSession databaseSession) {
        super(6, "control_rentabilidad_redondeo", Messages.get("redondeo"),
                new DecimalValue(0L, 2));
        maxLength = 16;
        // Unlike the contract star settings, extra comes from decimales_precios_ventas. The cast
        // fails if that entry is not an IntValue.
        extra =
                ((IntValue)databaseSession.config.mapByName("decimales_precios_ventas")).getInteger();
    }
}
