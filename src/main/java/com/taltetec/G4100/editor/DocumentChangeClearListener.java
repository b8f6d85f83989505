/*
 * Resets a LineItemsController's loaded flag and empties its notes field when the watched document
 * changes. All three DocumentListener callbacks lead to the same reset, so insertions, removals
 * and attribute changes are handled alike.
 */
package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeClearListener implements DocumentListener {

    final LineItemsController owner;

    DocumentChangeClearListener(LineItemsController owner) {
        this.owner = owner;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        clearEditedState();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        clearEditedState();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        clearEditedState();
    }

    /**
     * Any edit unsets loaded, which makes FieldKeyReleaseListener ignore its keys, and empties the
     * article description.
     */
    private void clearEditedState() {
        owner.loaded = false;
        // The notes field is emptied on every change, even when it already holds no text.
        owner.lineForm.notesField.setText("");

    }

}
