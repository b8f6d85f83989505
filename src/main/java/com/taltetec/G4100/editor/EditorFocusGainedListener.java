package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EditorFocusGainedListener extends FocusAdapter {
    final LineItemsController owner;
    EditorFocusGainedListener(LineItemsController owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Every focus gain selects the whole quantity, including when focus comes back from
        // another window.
        owner.lineForm.quantityField.getInputField().selectAll();
    }
}
