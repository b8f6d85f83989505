package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.DateRangePanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Editor de filtro con un único control.
 */
public class TextFilter extends BasePanel {

    public TextFilter(FilterCondition condition) {

        //establecer el editor por defecto para el campo
        labels.add(new HelpLabel(condition));
        // These are the same DateRangePanel arguments that ReadableTextFilter uses by default, but
        // there are no read-aloud items and no font change on the label.
        controls.add(new DateRangePanel(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, 40));
        components.add(controls.lastElement().getComponent());

    }

}
