/*
 * Builds a three-entry list named ti_opciones_impresion_tpv whose title formats opciones1 around
 * the impresion text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class PrintOptionTypes extends ListaTipo {
    
    private PrintOptionTypes() {
        super("ti_opciones_impresion_tpv", Messages.format("opciones1", new String[] { Messages.get("impresion") })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        addItem(new TextValue(Messages.get("noImprimir"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("impresionAutomatica"))); //$NON-NLS-1$
        // The third label reuses the impresion lookup, this time as the argument of seleccionar1,
        // so the title and this label share that word.
        addItem(new TextValue(Messages.format("seleccionar1", new String[] { Messages.get("impresion") }))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static PrintOptionTypes create() {
        return new PrintOptionTypes();
    }

}
