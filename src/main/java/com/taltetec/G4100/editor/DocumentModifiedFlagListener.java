/*
 * Sets a LineItemsController's finishesLoaded flag to false when the watched document changes,
 * whether by insertion, removal or attribute change. FieldKeyPressListener also sets this flag to
 * false just before it calls loadFinishes.
 */
package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentModifiedFlagListener implements DocumentListener {

    final LineItemsController owner;

    DocumentModifiedFlagListener(LineItemsController owner) {
        this.owner = owner;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        resetChangeFlag();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        resetChangeFlag();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        resetChangeFlag();
    }

    private void resetChangeFlag() {
        owner.finishesLoaded = false;
    }
}
