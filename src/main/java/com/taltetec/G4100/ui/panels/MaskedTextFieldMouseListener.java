/*
 * Opens the panel's context menu at the click point when a third-button (right) click completes on
 * the masked field.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MaskedTextFieldMouseListener extends MouseAdapter {
    final TextFieldPanel tfp;

    MaskedTextFieldMouseListener(TextFieldPanel tfp) {
        this.tfp = tfp;

        super();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            tfp.contextMenu.showAt(tfp.textField(), e.getX(), e.getY());
        }
    }
}
