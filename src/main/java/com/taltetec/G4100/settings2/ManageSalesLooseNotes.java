/*
 * Defines a required boolean setting stored under gestionar_ventas_leyendas_sueltos with a default
 * of false. Its label joins the agregarLeyendaEnDocumentosSueltos and albaranes messages with a
 * colon and a space.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Leyendas en documentos sueltos para ventas: albaranes.
 */
public class ManageSalesLooseNotes extends Setting {

    public ManageSalesLooseNotes(DatabaseSession session) {

        super(0, "gestionar_ventas_leyendas_sueltos", Messages.get("agregarLeyendaEnDocumentosSueltos") + ": " + Messages.get("albaranes"), new BooleanValue(false));

        required = true;

    }

}
