package com.taltetec.G4100.field;

import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.tables.Section;

public class CheckField extends Field {
    boolean nullable;

    public CheckField(Section owner, String label, String name, DateTime target) {
        this(owner, label, name, target, false);
    }

    /**
     * Type code 18 when nullable, 15 otherwise. The shorter constructor always gives 15.
     */
    public CheckField(Section owner, String label, String name, DateTime target, boolean nullable) {
        super(owner, label, name, nullable ? 18 : 15);
        this.nullable = nullable;
        setHandler(target);
    }

    public boolean isNullable() {
        return nullable;
    }


    /**
     * The flag of the five-argument constructor, which the database code hands to
     * DateTime(String, boolean withSeconds) when it reads the column.
     */
    public boolean precision() {
        return nullable;
    }
}
