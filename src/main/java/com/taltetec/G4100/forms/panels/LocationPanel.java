/*
 * Builds a row around a PrinterComboField, labelled either from a Setting's label or from the
 * title of the condition's column.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.field.PrinterComboField;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class LocationPanel extends BasePanel {

    public LocationPanel(Setting setting) {

        labels.add(new HelpLabel(setting.label));

        controls.add(new PrinterComboField(setting));

        components.add(controls.lastElement().getComponent());
    }

    public LocationPanel(FilterCondition condition) {

        // The label is built from the column title string alone rather than from the condition, as
        // the condition-based panels here do.
        labels.add(new HelpLabel(condition.column.getTitle()));

        controls.add(new PrinterComboField(condition));

        components.add(controls.lastElement().getComponent());
    }
}
