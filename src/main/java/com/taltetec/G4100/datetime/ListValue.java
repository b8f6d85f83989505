/*
 * Stands for a list field by its item count: getValue and asText both report the size of items,
 * and compareWith orders lists by size.
 */
package com.taltetec.G4100.datetime;

import java.util.Vector;

/**
 * Value para campos tipo lista
 */
public class ListValue extends Value {
    public Vector items = new Vector();

    @Override
    public Object getValue() {
        return items.size();
    }

    @Override
    public boolean equals(final Object o1) {
        return false;
    }

    @Override
    public String asText() {
        return String.valueOf(items.size());
    }

    public int compareWith(final Value o) {
        if (o instanceof ListValue) {
            // Two lists are ordered by their sizes, each wrapped in IntValue; any other Value
            // compares as 0.
            return (new IntValue(items.size())).compareValues((Value) new IntValue(((ListValue) o).items.size()));
        } else return 0;
    }

    @Override
    public int compareTo(final Object o) {
        return compareWith((Value) o);
    }
}
