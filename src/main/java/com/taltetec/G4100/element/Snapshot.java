package com.taltetec.G4100.element;

import java.awt.Color;
import java.util.Collections;
import java.util.Vector;

public class Snapshot {
    public int version;
    public Color color = null;
    public Vector items = new Vector();
    /**
     * The band's elements under the names the report builder uses: the same list as items, never
     * a copy, so an element added through any of them is in all.
     */
    public final Vector rows = items;
    public final Vector components = items;
    /** The same list under the name the element panel uses. */
    public final Vector elements = items;

    /**
     * Cheap checks run first (version, color, size), so the in-place sorts below happen only when
     * the lists already have equal length. other must be non-null.
     */
    public boolean differsFrom(Snapshot other) {
        if (this.version != other.version) {
            return true;
        }

        if (PrintLayout.notEqual(color, other.color)) {
            return true;
        }

        if (items.size() != other.items.size()) {
            return true;
        }

        // both lists are sorted in place so the items can be compared pairwise
        Collections.sort(items);
        // This reorders other.items too, a visible side effect on the other snapshot. Items must
        // be mutually Comparable and be Element2 for the loop below.
        Collections.sort(other.items);

        for (int i = 0; i < items.size(); i++) {
            if (((Element2)items.elementAt(i)).isDifferentFrom(
                (Element2)other.items.elementAt(i))) {
                return true;
            }
        }
        return false;
    }
}
