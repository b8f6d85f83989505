package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.filter.FilterCondition;

/**
 * Read-only row for any column: takes the parts of the read-only row that ElementFactory builds
 * for the column's field type.
 */
public class ReadPanel extends FieldRow {

    public ReadPanel(FilterCondition condition) {
        take(ElementFactory.createReadOnlyElement(condition));
    }
}
