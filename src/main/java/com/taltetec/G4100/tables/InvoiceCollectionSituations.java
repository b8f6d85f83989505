/*
 * Builds four invoice collection situations, from sinCobro to sobreCobrada, as Messages labels
 * titled by situacionesDe1 formatted with the cobros text; InvoicePaymentSituations has the same
 * shape for payments.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class InvoiceCollectionSituations extends ListaTipo {
    private InvoiceCollectionSituations() {
        super("ti_situaciones_facturas_cobros",
              Messages.format("situacionesDe1",
                              new String[] {Messages.get("cobros")}));
        // Unlike Languages, only a label is passed here, with no explicit numeric code.
        addItem(new TextValue(Messages.get("sinCobro")));
        addItem(new TextValue(Messages.get("cobroParcial")));
        addItem(new TextValue(Messages.get("cobrada")));
        addItem(new TextValue(Messages.get("sobreCobrada")));
    }

    public static InvoiceCollectionSituations create() {
        return new InvoiceCollectionSituations();
    }
}
