/*
 * Field whose value holder is the given TimeOfDay, with type code 5 passed to Field.
 */
package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.tables.Section;

public class DateField extends Field {
    public DateField(Section owner, String label, String name, TimeOfDay target) {
        super(owner, label, name, 5);
        setHandler(target);
    }
}
