package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

public class DeliveryNoteFiveStar extends Setting {
    public DeliveryNoteFiveStar(DatabaseSession session) {
        // The default is zero at the decimales_precios_totales scale. With 2 configured, it is
        // zero with 2 decimals and extra is also 2. A non-IntValue entry makes the cast throw
        // ClassCastException.
        super(6, "albaranes_5_estrella", "(5)", new DecimalValue(0L, ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger()));
        this.maxLength = 16;
        // Read again rather than reused; both reads must name the same config entry, or the
        // default's scale and extra disagree.
        this.extra = ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger();
    }
}
