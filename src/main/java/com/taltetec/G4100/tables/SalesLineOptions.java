/*
 * Builds three line-handling choices, sinCambio, unirLineasDelMismoArticulo and
 * separarConLeyendas, as Messages labels under a title that joins the gestionar and lineas texts
 * with a dash.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class SalesLineOptions extends ListaTipo {
    private SalesLineOptions() {
        super("ti_gestionar_ventas_lineas",
              Messages.get("gestionar") + " - " + Messages.get("lineas"));
        addItem(new TextValue(Messages.get("sinCambio")));
        addItem(new TextValue(Messages.get("unirLineasDelMismoArticulo")));
        addItem(new TextValue(Messages.get("separarConLeyendas")));
    }

    /**
     * Returns a new instance per call, so the Messages lookups run each time.
     */
    public static SalesLineOptions create() {
        return new SalesLineOptions();
    }
}
