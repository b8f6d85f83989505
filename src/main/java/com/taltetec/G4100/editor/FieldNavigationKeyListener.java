/*
 * Handles the same two shortcuts as the sale editor's listener, but for a LineItemsController:
 * Ctrl+Enter calls canSave, and Shift+Tab moves focus backward from its line form's notes area.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FieldNavigationKeyListener extends KeyAdapter {

    final LineItemsController owner;

    FieldNavigationKeyListener(LineItemsController owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent evt) {

        if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isControlDown()) {
            owner.canSave();
        }
        if (evt.getKeyCode() == KeyEvent.VK_TAB && evt.isShiftDown()) {

            // Focus moves back from the notes area, not from the event source.
            owner.lineForm.notesArea.getComponent().transferFocusBackward();
        }

    }

}
