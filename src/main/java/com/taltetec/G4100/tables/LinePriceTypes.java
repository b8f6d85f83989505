/*
 * Builds a three-entry list named ti_introduccion_lineas_precio with the precio text as its title.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class LinePriceTypes extends ListaTipo {
    
    private LinePriceTypes() {
        super("ti_introduccion_lineas_precio", Messages.get("precio")); //$NON-NLS-1$ //$NON-NLS-2$
        // These are the same three labels, in the same order, as the first three entries of
        // LineDiscountTypes, which has an extra fourth entry.
        addItem(new TextValue(Messages.get("noModificable"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("modificable"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("preguntar"))); //$NON-NLS-1$
    }

    public static LinePriceTypes create() {
        return new LinePriceTypes();
    }

}
