/*
 * Points to a print layout by its key, plus display data; toElement builds a new PrintLayout from
 * the session singleton and value on every call.
 */
package com.taltetec.G4100.element;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.Section;

/**
 * Referencia a un PrintLayout mediante su clave
 */
public class ElementSpec {
    public LongValue value;
    public String name;
    public boolean visible;
    public int order;
    public String label;
    public Section owner = null;

    public PrintLayout toElement() {
        return new PrintLayout(DatabaseSession.getInstance(), value);
    }
}
