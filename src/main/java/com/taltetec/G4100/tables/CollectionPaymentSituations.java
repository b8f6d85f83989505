/*
 * Builds the list of collection/payment situations. It has eight entries, each a label fetched
 * from Messages, and its title is made by formatting the situacionesDe1 message around the
 * cobroPago text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class CollectionPaymentSituations extends ListaTipo {
    private CollectionPaymentSituations() {
        // The same situacionesDe1 message titles every situation list in this package; only its
        // single argument changes from list to list.
        super("ti_situaciones_cobros_pagos",
              Messages.format("situacionesDe1",
                              new String[] {Messages.get("cobroPago")}));
        addItem(new TextValue(Messages.get("sinFormalizar")));
        addItem(new TextValue(Messages.get("pendiente")));
        addItem(new TextValue(Messages.get("enGestion")));
        addItem(new TextValue(Messages.get("pagado")));
        addItem(new TextValue(Messages.get("devueltoImpagado")));
        addItem(new TextValue(Messages.get("anulado")));
        addItem(new TextValue(Messages.get("provisional")));
        addItem(new TextValue(Messages.get("archivado")));
    }

    public static CollectionPaymentSituations create() {
        return new CollectionPaymentSituations();
    }
}
