/*
 * Lets the Enter key move focus from the panel's check box to the next component, as Tab would;
 * CheckBoxPanel installs it when it is built.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CheckBoxEnterListener extends KeyAdapter {
    final CheckBoxPanel owner;
    CheckBoxEnterListener(CheckBoxPanel owner) {
        this.owner = owner;
    }
    @Override public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            owner.getCheckBox().transferFocus();
        }
    }
}
