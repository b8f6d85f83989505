/*
 * Builds the seven situations for purchase/sale documents as Messages labels, titled by formatting
 * situacionesDe1 with the documentosDeCompraVenta text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class PurchaseSaleDocumentSituations extends ListaTipo {
    private PurchaseSaleDocumentSituations() {
        super("ti_situaciones_documentos_cv",
              Messages.format("situacionesDe1",
                              new String[] {Messages.get("documentosDeCompraVenta")
                              }));
        // The keys pendiente, anulado, enCurso and finalizado are shared with other situation
        // lists in this package, so changing their message text changes those lists as well.
        addItem(new TextValue(Messages.get("pendiente")));
        addItem(new TextValue(Messages.get("anulado")));
        addItem(new TextValue(Messages.get("aceptado")));
        addItem(new TextValue(Messages.get("enCurso")));
        addItem(new TextValue(Messages.get("sirviendose")));
        addItem(new TextValue(Messages.get("servido")));
        addItem(new TextValue(Messages.get("finalizado")));
    }

    public static PurchaseSaleDocumentSituations create() {
        return new PurchaseSaleDocumentSituations();
    }
}
