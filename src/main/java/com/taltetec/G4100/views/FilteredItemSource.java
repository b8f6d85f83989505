/*
 * Table-like lookup source over an in-memory vector of numeric values. Text search returns one
 * reference for each value whose text contains the input, size2 reports the item count, and key
 * lookups always give empty text.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.TablaBase;

import java.util.Vector;

class FilteredItemSource extends TablaBase {
    final ContextMenu owner;
    final Vector items;
    FilteredItemSource(ContextMenu owner,String name, String readName, Vector items) {
        super(name, readName);
        this.owner = owner;
        this.items=items;
    }
    @Override
    public TextValue valueAt(LongValue key) {
        return new TextValue("");
    }
    @Override
    public Vector find(TextValue input) {
        Vector foundItems=new Vector();
        // Unchecked cast: every element must be a NumericValue, or the loop throws
        // ClassCastException.
        for(NumericValue item: (Vector<NumericValue>)items) {
            // String.contains is case-sensitive, and an empty input text matches every item.
            if (item.getText().contains(input.getText())) {
                // Each hit is wrapped with key 0 and empty text, so results differ only by the
                // wrapped item.
                foundItems.add(new ReferenceValue(new LongValue(0L),item,new TextValue("")));
            }
        }
        return foundItems;
    }
    @Override
    public Vector find(TextValue input,boolean extended) {
        return null;
    }
    @Override
    public int size2() {
        return items.size();
    }
}
