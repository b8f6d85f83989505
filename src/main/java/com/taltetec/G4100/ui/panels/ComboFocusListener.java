package com.taltetec.G4100.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;

/**
 * When the combo gains focus, asks its parent to scroll the combo's bounds, which are in parent
 * coordinates, into view; the parent must be a JComponent.
 */
class ComboFocusListener extends FocusAdapter
{
    final ComboField owner;

    ComboFocusListener(final ComboField owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void focusGained(final FocusEvent e)
    {
        ((JComponent) owner.getCombo().getParent()).scrollRectToVisible(owner.getCombo().getBounds());
    }
}
