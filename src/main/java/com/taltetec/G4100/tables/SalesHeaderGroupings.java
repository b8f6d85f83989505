/*
 * Builds four grouping choices for sales headers: first noAgrupar, then three agruparPor1 labels
 * whose argument is itself Messages text. The list is titled gestionar, a dash, then cabecera.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class SalesHeaderGroupings extends ListaTipo {
    private SalesHeaderGroupings() {
        super("ti_gestionar_ventas_cabecera",
              Messages.get("gestionar") + " - " + Messages.get("cabecera"));
        addItem(new TextValue(Messages.get("noAgrupar")));
        addItem(new TextValue(Messages.format("agruparPor1",
                                              new String[] {Messages.get("cliente")
                                              })));
        addItem(new TextValue(Messages.format("agruparPor1",
                                              new String[] {Messages.get(
                "clienteDeFactura")
                                              })));
        // Formatting runs on two levels here: 1Y2 is first formatted with the cliente and tercero
        // texts, and that combined string becomes the single argument of agruparPor1.
        addItem(new TextValue(Messages.format("agruparPor1",
                                              new String[] {Messages.format(
                "1Y2", new String[] {Messages.get("cliente"),
                Messages.get("tercero")})})));
    }

    public static SalesHeaderGroupings create() {
        return new SalesHeaderGroupings();
    }
}
