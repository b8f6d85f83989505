/*
 * Defines a hidden boolean setting stored under expandir_impresion; of the boolean settings shown,
 * it is the only one whose default is true.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Expand print lines.
 */
public class ExpandPrintLines extends Setting {

    public ExpandPrintLines(DatabaseSession session) {
        super(0, "expandir_impresion", Messages.get("expandirLineas"), new BooleanValue(true));
        hidden = true;
    }

}
