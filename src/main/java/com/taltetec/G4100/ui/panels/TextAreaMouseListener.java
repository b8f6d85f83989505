/*
 * Opens the panel's context menu at the click point when a third-button (right) click completes on
 * the text area.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TextAreaMouseListener extends MouseAdapter {
    final TextAreaPanel panel;

    TextAreaMouseListener(TextAreaPanel textAreaPanel) {
        this.panel = textAreaPanel;

        super();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            panel.contextMenu.showAt(panel.textArea(), e.getX(), e.getY());
        }
    }
}
