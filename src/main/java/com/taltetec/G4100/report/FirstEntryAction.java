/*
 * Turns a focus() call on this WatermarkedPanel into a reset of the first control, cast to
 * BaseField, of the BasePanel given at construction.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class FirstEntryAction extends WatermarkedPanel {

    final BasePanel sourcePanel;

    FirstEntryAction(BasePanel Ce) {
        sourcePanel = Ce;
    }

    @Override
    public void focus() {
        ((BaseField) sourcePanel.getControls().firstElement()).reset();
    }
}
