/*
 * When the owning selection panel's text field loses focus, fires that field's action event so its
 * typed value gets committed.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusCommitListener extends FocusAdapter {
    final SelectionPanel owner;
    FocusCommitListener(final SelectionPanel selectionPanel) {
        owner = selectionPanel;
    }

    @Override
    public void focusLost(final FocusEvent pinE) {
        owner.input.textField().postActionEvent();
    }

}
