package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.TextEditor;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Form row with an empty label and a text editor.
 */
public class EmptyLabelPanel extends BasePanel {

    /**
     * The empty label still fills this row's entry in labels, alongside the text editor.
     */
    public EmptyLabelPanel(Setting condition) {

        labels.add(new HelpLabel(""));
        controls.add(new TextEditor(condition));
        components.add(controls.lastElement().getComponent());
    }
}
