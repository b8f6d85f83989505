/*
 * Any insert, removal or attribute change in the watched document sets the SalesLineEditor3
 * owner's finishesLoaded flag to false. All three DocumentListener callbacks share one private
 * method.
 */
package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeFlagHandler implements DocumentListener {
    final SalesLineEditor3 owner;

    DocumentChangeFlagHandler(SalesLineEditor3 owner) {
        this.owner = owner;
    }

    @Override
    public void insertUpdate(DocumentEvent documentEvent) {
        clearChangedFlag();
    }

    @Override
    public void removeUpdate(DocumentEvent documentEvent) {
        clearChangedFlag();
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent) {
        clearChangedFlag();
    }

    private void clearChangedFlag() {
        // This listener only ever clears the flag and never sets it back to true.
        this.owner.finishesLoaded = false;
    }


}
