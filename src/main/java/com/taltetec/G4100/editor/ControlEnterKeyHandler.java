/*
 * Ctrl+Enter asks the SalesLineEditor owner to save. Shift+Tab moves focus backward from the notes
 * text area.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ControlEnterKeyHandler extends KeyAdapter {
    final SalesLineEditor owner;

    ControlEnterKeyHandler(SalesLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        // Plain Enter without Control does nothing here.
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            if (keyEvent.isControlDown()) {
                owner.canSave();
            }
        }

        // Shift+Tab always moves focus back from the notes area, whichever component had focus.
        if (keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
            if (keyEvent.isShiftDown()) {
                owner.form.notesArea.textArea().transferFocusBackward();
            }
        }
    }


}
