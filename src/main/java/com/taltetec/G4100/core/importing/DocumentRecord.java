/*
 * Carries one imported document's id, parent id, date, number, series, description and attached
 * file as public fields, all null until a caller sets them.
 */
package com.taltetec.G4100.core.importing;

import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;

import java.io.File;

public class DocumentRecord {
    public LongValue id;
    public LongValue parentId;
    public DateTime date;
    public TextValue number;
    public TextValue series;
    public TextValue description;
    public File attachment;
}
