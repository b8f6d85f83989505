/*
 * Field whose value holder is the given BooleanValue, with type code 1 passed to Field.
 */
package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.tables.Section;

public class ReferenceField extends Field {
    public ReferenceField(Section owner, String label, String name, BooleanValue target) {
        super(owner, label, name, 1);
        setHandler(target);
    }
}
