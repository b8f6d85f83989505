/*
 * Any insert, removal or attribute change in the watched document marks the SalesLineEditor3 owner
 * as not loaded and empties its notes field. All three callbacks share one private method.
 */
package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Every kind of document edit clears the loaded state and the article description.
 */
class DocumentChangeClearHandler implements DocumentListener {
    final SalesLineEditor3 owner;

    DocumentChangeClearHandler(SalesLineEditor3 owner) {
        this.owner = owner;
    }

    @Override
    public void insertUpdate(DocumentEvent documentEvent) {
        clearEditState();
    }

    @Override
    public void removeUpdate(DocumentEvent documentEvent) {
        clearEditState();
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent) {
        clearEditState();
    }

    private void clearEditState() {
        // While loaded is false, ShortcutEditKeyReleaseHandler ignores every key, so the F-key
        // shortcuts stay off until the flag is set again.
        owner.loaded = false;
        owner.form.notesField.setText("");
    }


}
