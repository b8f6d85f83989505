/*
 * When the text area gains focus, asks its parent to scroll the area's bounds into view. The
 * parent must be a JComponent.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;

class TextAreaFocusListener extends FocusAdapter {
    final TextAreaPanel panel;

    TextAreaFocusListener(TextAreaPanel textAreaPanel) {
        this.panel = textAreaPanel;

        super();
    }

    @Override
    public void focusGained(FocusEvent e) {
        ((JComponent) panel.textArea().getParent()).scrollRectToVisible(panel.textArea().getBounds());
    }
}
