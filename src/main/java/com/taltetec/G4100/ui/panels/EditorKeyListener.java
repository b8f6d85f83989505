package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keyboard shortcuts of the rich text editor's editing area: Ctrl+Z undoes and Ctrl+Y redoes, as
 * the undo and redo buttons do.
 */
class EditorKeyListener extends KeyAdapter {

    final RichTextEditor editor;

    EditorKeyListener(RichTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (!e.isControlDown()) {
            return;
        }
        // As with the buttons, the UndoManager throws when there is nothing to undo or redo, and
        // the key then does nothing.
        try {
            if (e.getKeyCode() == KeyEvent.VK_Z) {
                editor.undoManager.undo();
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_Y) {
                editor.undoManager.redo();
                e.consume();
            }
        } catch (Exception ex) {
            // Ignored
        }
    }
}
