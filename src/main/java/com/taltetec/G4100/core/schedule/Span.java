/*
 * Span holds an id, start, end and length, an optional source and target, and a list of children.
 */
package com.taltetec.G4100.core.schedule;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;

import java.util.Vector;

public class Span {
    public long id;
    public long start, end, length;
    public DecimalValue source;
    public CalendarDate target;
    public Vector children = null;

    /**
     * Equality uses only id, start, end and length. Source, target and children do not affect it.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Span) {
            return ((Span)o).start == start &&
                   ((Span)o).end == end &&
                   ((Span)o).length == length &&
                   ((Span)o).id == id;
        }
        return false;
    }

    public Span(long id, long start, long end, long length) {
        // Delegates with null source and target.
        this(id, start, end, length, null, null);
    }

    public Span(long id, long start, long end, long length, DecimalValue source,
        CalendarDate target) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.length = length;
        this.source = source;
        this.target = target;
        // Replaces the field's null default, so every constructed Span has an empty, non-null
        // children list.
        this.children = new Vector();
    }
}
