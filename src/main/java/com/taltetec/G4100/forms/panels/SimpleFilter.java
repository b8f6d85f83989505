package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.field.HtmlEditorPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Editor de filtro con un único control.
 */
public class SimpleFilter extends BasePanel {

    public SimpleFilter(FilterCondition condition) {

        //establecer el editor por defecto para el campo
        labels.add(new HelpLabel(condition));
        // One label and one HtmlEditorPanel, whose component fills the row.
        controls.add(new HtmlEditorPanel(condition));
        components.add(controls.lastElement().getComponent());

    }

}
