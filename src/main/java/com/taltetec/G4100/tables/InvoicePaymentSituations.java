/*
 * Builds four invoice payment situations, sinPago, pagoParcial, pagada and sobrePagada, as
 * Messages labels under a situacionesDe1 title formatted with the pagos text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class InvoicePaymentSituations extends ListaTipo {
    private InvoicePaymentSituations() {
        super("ti_situaciones_facturas_pagos",
              Messages.format("situacionesDe1",
                              new String[] {Messages.get("pagos")}));
        addItem(new TextValue(Messages.get("sinPago")));
        addItem(new TextValue(Messages.get("pagoParcial")));
        addItem(new TextValue(Messages.get("pagada")));
        addItem(new TextValue(Messages.get("sobrePagada")));
    }

    /**
     * Each call builds a new instance and repeats the Messages lookups.
     */
    public static InvoicePaymentSituations create() {
        return new InvoicePaymentSituations();
    }
}
