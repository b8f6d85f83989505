/*
 * Swing action that the entry line panel binds to the escape key; it clicks the panel's cancel
 * button, so escape does exactly what cancel does.
 */
package com.taltetec.G4100.ui.components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EntryLineEscapeAction extends AbstractAction {
    final EntryLinePanel panel;

    EntryLineEscapeAction(EntryLinePanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.cancelButton.getButton().doClick();
    }
}
