/*
 * Field with type code 0 and a null handler, so getHandler returns null.
 */
package com.taltetec.G4100.field;

import com.taltetec.G4100.tables.Section;

public class EmptyField extends Field {
    public EmptyField(Section owner, String label, String name) {
        super(owner, label, name, 0);
        setHandler(null);
    }
}
