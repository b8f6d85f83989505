/*
 * A single-control filter row: a HelpLabel from the condition and a YesNoAllField, whose component
 * goes straight into components with no button bar.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.field.YesNoAllField;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Editor de filtro con un único control.
 */
public class QueryFilter extends BasePanel {

    public QueryFilter(FilterCondition condition) {

        labels.add(new HelpLabel(condition));
        controls.add(new YesNoAllField(condition));
        components.add(controls.lastElement().getComponent());

    }

}
