/*
 * Defines a text setting for the CSV export line break, stored under exportacion_csv_salto_linea
 * and capped at 10 characters.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * Line break.
 */
public class CsvLineBreak extends Setting {

    public CsvLineBreak(DatabaseSession session) {

        // The Java literal "\\r\\n" holds four characters (backslash, r, backslash, n), not a real
        // CR LF pair.
        super(4, "exportacion_csv_salto_linea", Messages.get("saltoDeLinea"), new TextValue("\\r\\n"));

        maxLength = 10;

    }

}
