/*
 * Maps Enter for SalesLineEditor fields. The quantity field acts as the last stop and saves.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * Enter moves focus forward. Ctrl+Enter, or Enter on the quantity field, saves instead.
 */
class SimpleEnterKeyHandler extends KeyAdapter {
    final SalesLineEditor owner;

    SimpleEnterKeyHandler(SalesLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            // The quantity test compares the source with the inner text component, so it matches
            // only when the listener is registered on that component.
            if (keyEvent.isControlDown() || keyEvent.getSource().equals(owner.form.quantityField.getInput().textField())) {
                owner.canSave();
            } else {
                ((JComponent) keyEvent.getSource()).transferFocus();
            }
        }
    }


}
