/*
 * Opens the panel's context menu at the click point when a third-button (right) click completes on
 * the text field.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TextFieldMouseListener extends MouseAdapter {
    final TextFieldPanel panel;

    TextFieldMouseListener(TextFieldPanel tfp) {
        this.panel = tfp;

        super();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            panel.contextMenu.showAt(panel.textField(), e.getX(), e.getY());
        }
    }
}
