/*
 * Builds a two-entry list, desdeDocumentos then desdeCliente, under the
 * ti_gestionar_ventas_datos_cabecera name and a title that joins the gestionar and datosCabecera
 * texts with a dash.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class SalesHeaderDataSources extends ListaTipo {
    private SalesHeaderDataSources() {
        super("ti_gestionar_ventas_datos_cabecera",
              Messages.get("gestionar") + " - " + Messages.get("datosCabecera"));
        addItem(new TextValue(Messages.get("desdeDocumentos")));
        addItem(new TextValue(Messages.get("desdeCliente")));
    }

    public static SalesHeaderDataSources create() {
        return new SalesHeaderDataSources();
    }
}
