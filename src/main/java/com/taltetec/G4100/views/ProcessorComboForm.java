/*
 * Watermarked panel holding a DocumentProcessor and a ComboField; when this panel is asked to take
 * focus it passes focus on to that combo field.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class ProcessorComboForm extends WatermarkedPanel {
    private final DocumentProcessor holder;
    private final ComboField action;

    ProcessorComboForm(DocumentProcessor holder, ComboField action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public void focus() {
        action.focus();
    }
}
