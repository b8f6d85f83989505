/*
 * When the password field gains focus, asks its parent to scroll the field's bounds, which are in
 * parent coordinates, into view; the parent must be a JComponent.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;

class ScrollOnFocusListener extends FocusAdapter
{
    final PasswordField owner;

    ScrollOnFocusListener(final PasswordField owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void focusGained(final FocusEvent e)
    {
        ((JComponent) owner.getTextField().getParent()).scrollRectToVisible(owner.getTextField().getBounds());
    }
}
