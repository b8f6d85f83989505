/*
 * Builds a setting of data type 6 holding a zero decimal value sized by the session's total-price
 * decimals, with a 16-character limit.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class DeliveryNotePrecision extends Setting {
    public DeliveryNotePrecision(DatabaseSession session) {
        super(6, "albaranes_3_estrella", "(3)", new DecimalValue(0L,((IntValue)session.config.mapByName("decimales_precios_totales")).getInteger()));
        maxLength=16;
        // Reads the same config entry a second time, so extra equals the decimal count given to
        // the initial value.
        extra=((IntValue)session.config.mapByName("decimales_precios_totales")).getInteger();
    }
};
