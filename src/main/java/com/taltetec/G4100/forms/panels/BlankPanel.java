/*
 * Pairs an empty help label with the controller's panel and adds no controls, so getControls
 * returns an empty vector.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.views.RecordFormController;

public class BlankPanel extends BasePanel {

    public BlankPanel(RecordFormController panel) {

        labels.add(new HelpLabel(""));

        components.add(panel.getPanel());
    }
}
