/*
 * Swing action that the purchase line panel binds to the escape key; it clicks the panel's cancel
 * button, so escape does exactly what cancel does.
 */
package com.taltetec.G4100.ui.components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PurchaseLineEscapeAction extends AbstractAction {
    final PurchaseLinePanel panel;

    PurchaseLineEscapeAction(PurchaseLinePanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.cancelButton.getButton().doClick();
    }
}
