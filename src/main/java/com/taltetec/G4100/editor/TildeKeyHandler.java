/*
 * On key release with key char 29, appends '~' to the SalesLineEditor3 article field through its
 * text component, whichever component this listener is on.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TildeKeyHandler extends KeyAdapter {
    final SalesLineEditor3 owner;

    TildeKeyHandler(SalesLineEditor3 owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        if (keyEvent.getKeyChar() == 29) {
            this.owner.form.articleField.textField().setText(this.owner.form.articleField.getText() + '~');
        }
    }


}
