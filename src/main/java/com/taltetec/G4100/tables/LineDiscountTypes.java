/*
 * Builds a four-entry list named ti_introduccion_lineas_descuento with the descuento text as its
 * title.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class LineDiscountTypes extends ListaTipo {
    
    private LineDiscountTypes() {
        super("ti_introduccion_lineas_descuento", Messages.get("descuento")); //$NON-NLS-1$ //$NON-NLS-2$
        // The first three entries match LinePriceTypes in text and order, and this list adds a
        // fourth entry, anular.
        addItem(new TextValue(Messages.get("noModificable"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("modificable"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("preguntar"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("anular"))); //$NON-NLS-1$
    }

    public static LineDiscountTypes create() {
        return new LineDiscountTypes();
    }

}
