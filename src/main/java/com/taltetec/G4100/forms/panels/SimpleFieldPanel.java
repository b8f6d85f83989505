package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.ColorEditor;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Form row with a label and a color editor.
 */
public class SimpleFieldPanel extends BasePanel {

    /**
     * One label, one color editor and its component; this row gets no speech items.
     */
    public SimpleFieldPanel(FilterCondition condition) {

        // Labels
        labels.add(new HelpLabel(condition));

        // Controls
        controls.add(new ColorEditor(condition));

        // Components
        components.add(controls.lastElement().getComponent());
    }
}
