/*
 * Builds the five manufacturing situations, from sinDeterminar to cancelado, each a Messages
 * label, under a title formatted from situacionesDe1 with the fabricacion text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class ManufacturingSituations extends ListaTipo {
    private ManufacturingSituations() {
        super("ti_situaciones_fabricacion",
              Messages.format("situacionesDe1",
                              new String[] {Messages.get("fabricacion")}));
        // Only labels are given here; no code values are passed alongside them.
        addItem(new TextValue(Messages.get("sinDeterminar")));
        addItem(new TextValue(Messages.get("enFirme")));
        addItem(new TextValue(Messages.get("enFabricacion")));
        addItem(new TextValue(Messages.get("fabricado")));
        addItem(new TextValue(Messages.get("cancelado")));
    }

    public static ManufacturingSituations create() {
        return new ManufacturingSituations();
    }
}
