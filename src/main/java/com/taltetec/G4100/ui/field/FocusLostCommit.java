/*
 * Applies the column mask to an EditableCell's text each time the cell loses keyboard focus.
 */
package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusLostCommit extends FocusAdapter {
    final EditableCell owner;

    FocusLostCommit(EditableCell owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        owner.commitText();
    }
}
