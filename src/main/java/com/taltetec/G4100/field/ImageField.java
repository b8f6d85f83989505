/*
 * Field whose value holder is the given CalendarDate, with type code 10 passed to Field.
 */
package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.tables.Section;

public class ImageField extends Field {
    public ImageField(Section owner, String label, String name, CalendarDate target) {
        super(owner, label, name, 10);
        setHandler(target);
    }
}
