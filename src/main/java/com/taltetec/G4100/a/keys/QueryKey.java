/*
 * Composite lookup key made of three long values and one text value.
 */
package com.taltetec.G4100.a.keys;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;

public class QueryKey {
    public LongValue primary,
             secondary,
             tertiary;

    public TextValue filter;

    public QueryKey(LongValue primary, LongValue secondary, LongValue tertiary, TextValue filter) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.filter = filter;
    }

    @Override
    public boolean equals(Object e) {
        // Two keys are equal only when all four fields match by equals. Each field of the other
        // key must be non-null, since equals is called on it.
        if (e instanceof QueryKey)
            return ((QueryKey) e).primary.equals(primary) && ((QueryKey) e).secondary.equals(secondary) && ((QueryKey) e).tertiary.equals(tertiary) && ((QueryKey) e).filter.equals(filter);

        return false;
    }
}
