/*
 * Defines a required boolean setting stored under gestionar_ventas_leyenda_corta with a default of
 * false, labelled by the leyendaCorta message.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Sales documents short note.
 */
public class ManageSalesShortNote extends Setting {

    public ManageSalesShortNote(DatabaseSession session) {

        super(0, "gestionar_ventas_leyenda_corta", Messages.get("leyendaCorta"), new BooleanValue(false));

        required = true;

    }

}
