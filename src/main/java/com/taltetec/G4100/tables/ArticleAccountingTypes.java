/*
 * Builds a four-entry list named ti_metodos_contabilizacion_articulos with labels from Messages.
 * The list holds one fixed-account entry, then three entries that format cuentaPor1 around
 * different words.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class ArticleAccountingTypes extends ListaTipo {
    
    private ArticleAccountingTypes() {
        super("ti_metodos_contabilizacion_articulos", Messages.get("metodos")); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.get("cuentaFija"))); //$NON-NLS-1$
        // The three cuentaPor1 entries differ only in their single format argument, which is
        // articulo, familia, then serieDeArticulos.
        addItem(new TextValue(Messages.format("cuentaPor1", new String[] { Messages.get("articulo") }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("cuentaPor1", new String[] { Messages.get("familia") }))); //$NON-NLS-1$ //$NON-NLS-2$
        addItem(new TextValue(Messages.format("cuentaPor1", new String[] { Messages.get("serieDeArticulos") }))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static ArticleAccountingTypes create() {
        return new ArticleAccountingTypes();
    }

}
