package com.taltetec.G4100.field;

import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.tables.Section;

public class ImageField extends Field {
    /**
     * Type code 10. The given CalendarDate is stored as the handler.
     */
    public ImageField(Section owner, String label, String name, CalendarDate target) {
        super(owner, label, name, 10);
        setHandler(target);
    }
}
