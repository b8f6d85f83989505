/*
 * Builds a record panel for five source items: the first four are wrapped in change-listened
 * filter conditions and appended to the current row group, while the fifth gets a labelled group
 * of its own. The fourth item's column is drawn with a plain field panel instead of the inherited
 * element.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.SimpleFieldPanel;

import java.util.Vector;

public class DetailedRecordPanel extends ContextMenu {

    public DetailedRecordPanel(AttachmentBaseTable table) {
        super(table);
    }

    @Override
    protected BasePanel buildElement(FilterCondition column) {
        // This compares references, so only the exact object returned by getItem(3) selects
        // SimpleFieldPanel; an equal but different column object falls through to the parent's
        // choice.
        if (column.column == source.getItem(3)) {
            return new SimpleFieldPanel(column);
        } else {
            return super.buildElement(column);
        }
    }

    @Override
    protected void collectRowValues(Vector rows, Vector aux0, Vector aux1, Vector aux2) {
        // Each non-empty item among the first four is appended to the innermost vector of the last
        // row group, which must already exist or lastElement throws.
        if (!source.getItem(0).isEmpty()) {
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getItem(0))));
        }
        if (!source.getItem(1).isEmpty()) {
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getItem(1))));
        }
        if (!source.getItem(2).isEmpty()) {
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getItem(2))));
        }
        if (!source.getItem(3).isEmpty()) {
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getItem(3))));
        }
        // aux1 and aux2 grow in step here: one label is added, plus one group holding a single
        // inner vector with the fifth item's condition, so label and group share an index.
        if (!source.getItem(4).isEmpty()) {
            aux1.add(Messages.get("texto"));
            aux2.add(new Vector());
            ((Vector) aux2.lastElement()).add(new Vector());
            ((Vector) ((Vector) aux2.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getItem(4))));
        }
    }
    
}
