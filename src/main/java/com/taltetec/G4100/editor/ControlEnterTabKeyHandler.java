/*
 * Ctrl+Enter asks the SalesLineEditor3 owner to save. Shift+Tab moves focus backward from the
 * article field's text component, whichever component this listener is on.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ControlEnterTabKeyHandler extends KeyAdapter {
    final SalesLineEditor3 owner;

    ControlEnterTabKeyHandler(SalesLineEditor3 owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && keyEvent.isControlDown()) {
            this.owner.canSave();
        }

        if (keyEvent.getKeyCode() == KeyEvent.VK_TAB && keyEvent.isShiftDown()) {
            this.owner.form.articleField.textField().transferFocusBackward();
        }
    }


}
