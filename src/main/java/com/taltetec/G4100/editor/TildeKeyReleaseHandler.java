/*
 * Reads the text through articleField.getText() and writes it back to the inner text component, so
 * '~' always goes at the end, wherever the caret is.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key char 29 appends '~' to the article field.
 */
class TildeKeyReleaseHandler extends KeyAdapter {
    final SalesLineEditor owner;

    TildeKeyReleaseHandler(SalesLineEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        if (keyEvent.getKeyChar() == 29) {
            owner.form.articleField.textField().setText(owner.form.articleField.getText() + '~');
        }
    }


}
