/*
 * On key release with key char 29, appends '~' to the SalesLineEditor lot field through its text
 * component, whichever component this listener is on.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TildeFieldKeyHandler extends KeyAdapter {
    final SalesLineEditor owner;

    TildeFieldKeyHandler(SalesLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        if (keyEvent.getKeyChar() == 29) {
            owner.form.lotField.textField().setText(owner.form.lotField.getText() + '~');
        }
    }


}
