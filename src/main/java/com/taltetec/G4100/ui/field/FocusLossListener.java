package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Resolves text into a record when focus leaves the panel. */
class FocusLossListener extends FocusAdapter {
    final RecordSearchPanel owner;

    FocusLossListener(RecordSearchPanel panel) {
        this.owner = panel;
    }

    /**
     * Runs on every focus loss, temporary ones included.
     */
    @Override
    public void focusLost(FocusEvent event) {
        owner.resolveInput();
    }
}
