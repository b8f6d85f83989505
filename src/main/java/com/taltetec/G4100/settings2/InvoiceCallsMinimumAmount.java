/*
 * Defines a decimal setting stored under facturas_llamadas_importe_minimo with a default of zero
 * and a limit of 16 characters. Both the default's scale and extra come from the config entry
 * decimales_precios_totales.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Invoice calls minimum amount.
 */
public class InvoiceCallsMinimumAmount extends Setting {

    public InvoiceCallsMinimumAmount(DatabaseSession session) {
        // The config entry must be an IntValue, or the cast throws ClassCastException before the
        // setting is built.
        super(6, "facturas_llamadas_importe_minimo", Messages.get("importeMinimo"), new DecimalValue(0L, ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger()));
        this.maxLength = 16;
        extra = ((IntValue) session.config.mapByName("decimales_precios_totales")).getInteger();
    }

}
