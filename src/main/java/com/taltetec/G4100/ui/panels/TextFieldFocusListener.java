/*
 * When the plain text field gains focus, asks its parent to scroll the field's bounds into view.
 * The parent must be a JComponent.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;

class TextFieldFocusListener extends FocusAdapter {
    final TextFieldPanel panel;

    TextFieldFocusListener(TextFieldPanel textFieldPanel) {
        this.panel = textFieldPanel;

        super();
    }

    @Override
    public void focusGained(FocusEvent e) {
        ((JComponent) panel.textField().getParent()).scrollRectToVisible(panel.textField().getBounds());
    }
}
