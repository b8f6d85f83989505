/*
 * Field labelled and named "id", type code 12, no handler.
 */
package com.taltetec.G4100.field;

import com.taltetec.G4100.tables.Section;

public class IdField extends Field {
    public IdField(Section owner) {
        super(owner, "id", "id", 12);
    }

}
