/*
 * Defines the decimal setting facturas_5_estrella, labelled only "(5)". Its default uses a fixed
 * scale of 2, while extra is read from the decimales_precios_totales config entry.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

/**
 * Field for asterisk.
 */
public class InvoicesStar5 extends Setting {

    public InvoicesStar5(DatabaseSession session) {
        super(6, "facturas_5_estrella", "(5)", new DecimalValue(0L, 2));
        this.maxLength = 16;
        extra = ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger();
    }

}
