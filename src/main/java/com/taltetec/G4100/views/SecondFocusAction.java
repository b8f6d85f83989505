/*
 * Watermarked panel that forwards its focus callback to the wrapped radio button field, so
 * focusing the panel focuses that field.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class SecondFocusAction extends WatermarkedPanel {
    final ContextMenu owner;
    final RadioButtonField task;

    SecondFocusAction(ContextMenu owner, RadioButtonField task) {
        this.owner=owner;
        this.task=task;
    }

    @Override
    public void focus() {
        task.focus();
    }
}
