package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.filter.FilterCondition;

/**
 * Editing row for any column: takes the label, control and component of the row that
 * ElementFactory builds for the column's field type. A field type no row is made for gives an
 * empty row.
 */
public class FieldRow extends BasePanel {

    public FieldRow(FilterCondition condition) {
        take(ElementFactory.createElementSimple(condition));
    }

    /** For rows that pick their parts another way. */
    protected FieldRow() {
    }

    /** Adopts the parts of the row built for the column. */
    final void take(BasePanel row) {
        if (row == null)
            return;
        labels.addAll(row.labels);
        controls.addAll(row.controls);
        components.addAll(row.components);
    }
}
