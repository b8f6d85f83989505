package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

class RefreshAction2 extends WatermarkedPanel {
    final CodeSearchPanel target;
    final RecordFormController selector;

    RefreshAction2(RecordFormController selector, CodeSearchPanel target) {
        this.selector=selector;
        this.target=target;
    }

    @Override
    public void focus() {
        // Focusing this panel resets the linked search panel rather than redrawing its own
        // contents.
        target.reset();
    }
}
