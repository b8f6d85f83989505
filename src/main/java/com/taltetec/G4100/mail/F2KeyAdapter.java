/*
 * Key listener that calls the owning EmailComposer's addToRecipient when F2 is pressed and ignores
 * every other key.
 */
package com.taltetec.G4100.mail;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class F2KeyAdapter extends KeyAdapter {

    final EmailComposer owner;

    F2KeyAdapter(EmailComposer owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_F2) {
            owner.addToRecipient();
        }
    }
}
