/*
 * Builds a record panel whose row collection adds an ActionRow for the first source item and a
 * LocationPanel for the second, skipping each item that is empty.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.LocationPanel;

import java.util.Vector;

public class BasicRecordPanel extends ContextMenu {

    public BasicRecordPanel(AttachmentBaseTable table) {
        super(table);
    }

    @Override
    protected void collectRowValues(Vector rows, Vector aux0, Vector aux1, Vector aux2) {
        // Both panels go into the innermost vector of the last row group, so rows must end in a
        // Vector whose last element is a Vector, or lastElement throws NoSuchElementException.
        if (!source.getItem(0).isEmpty()) {
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(0))));
        }
        if (!source.getItem(1).isEmpty()) {
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new LocationPanel(new FilterCondition(source.getItem(1))));
        }
    }

}
