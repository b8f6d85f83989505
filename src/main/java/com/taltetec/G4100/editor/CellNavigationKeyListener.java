/*
 * Handles two shortcuts for a SaleLineEditor: Ctrl+Enter calls the owner's canSave, and Shift+Tab
 * moves focus backward from the owner's notes area.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CellNavigationKeyListener extends KeyAdapter {

    final SaleLineEditor owner;

    CellNavigationKeyListener(SaleLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent evt) {

        // The two checks are separate ifs, so neither returns early, and the result of canSave is
        // ignored here.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isControlDown()) {
            owner.canSave();
        }
        if (evt.getKeyCode() == KeyEvent.VK_TAB && evt.isShiftDown()) {

            // Shift+Tab always moves back from the notes area, whatever the event source.
            owner.lineFields.notesArea.getComponent().transferFocusBackward();
        }

    }
}
