/*
 * Defines a text setting for the CSV export separator, with a default of a semicolon.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * CSV export separator.
 */
public class CsvSeparator extends Setting {

    public CsvSeparator(DatabaseSession session) {

        super(4, "exportacion_csv_separador", Messages.get("separador"), new TextValue(";"));

        // A limit of 1 keeps the separator to one character, the same length as the semicolon
        // default.
        this.maxLength = 1;

    }

}
