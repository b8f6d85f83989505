/*
 * Defines the first of five numbered decimal star settings, labelled by the facturas message, then
 * " (1) ", then the estrella message in lower case. The default uses a fixed scale of 2, while
 * extra is read from decimales_precios_totales.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Field for asterisk.
 */
public class InvoicesStar1 extends Setting {

    public InvoicesStar1(DatabaseSession session) {
        super(6, "facturas_1_estrella", Messages.get("facturas") + " (1) " + Messages.get("estrella").toLowerCase(), new DecimalValue(0L, 2));
        this.maxLength = 16;
        extra = ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger();
    }

}
