package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.filter.FilterCondition;

/**
 * Picker row for a list column (its callers pass list fields, as ReadPanelWithFont and
 * ReadPanelWithCodeSearch take them): the row ElementFactory builds for the column's field type.
 */
public class ReadPanel extends FieldRow {

    public ReadPanel(FilterCondition condition) {
        take(ElementFactory.createElementSimple(condition));
    }
}
