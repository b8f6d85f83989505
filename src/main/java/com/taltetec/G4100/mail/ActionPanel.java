/*
 * Panel holding a text field and a number editor; on focus it resets whichever one is first found
 * empty, checking the text field first.
 */
package com.taltetec.G4100.mail;

import com.taltetec.G4100.ui.field.NumberEditor;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class ActionPanel extends WatermarkedPanel {

    final TranslatableTextField primaryAction;
    final NumberEditor secondaryAction;

    ActionPanel(TranslatableTextField primaryAction, NumberEditor secondaryAction) {
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
    }

    @Override
    public void focus() {
        // Only one field is reset per call; the number editor is checked only when the text field
        // has content.
        if (this.primaryAction.isEmpty()) {
            this.primaryAction.reset();
        } else if (this.secondaryAction.getValue().isEmpty2()) {
            this.secondaryAction.reset();
        }
    }
}
