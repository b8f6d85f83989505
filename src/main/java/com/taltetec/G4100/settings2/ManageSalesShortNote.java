package com.taltetec.G4100.settings2;

import com.taltetec.G4100.base.access.DatabaseSession;
import com.taltetec.G4100.core.datetime.BooleanValue;
import com.taltetec.G4100.base.text.Messages;

/**
 * Sales documents short note.
 */
public class ManageSalesShortNote extends Setting {

    public ManageSalesShortNote(DatabaseSession session) {

        // Off by default and marked required.
        super(0, "gestionar_ventas_leyenda_corta", Messages.get("leyendaCorta"), new BooleanValue(false));

        required = true;

    }

}
