/*
 * Defines a text setting for the CSV quote character whose default is one double quote.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

/**
 * CSV quote character.
 */
public class CsvQuoteChar extends Setting {

    public CsvQuoteChar(DatabaseSession session) {

        super(4, "exportacion_csv_comillas", Messages.get("comillas"), new TextValue("\""));

        // A limit of 1 allows a single character, which the one-character default meets.
        this.maxLength = 1;

    }

}
