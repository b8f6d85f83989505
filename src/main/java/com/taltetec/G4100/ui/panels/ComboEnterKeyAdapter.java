/*
 * Moves focus from the combo to the next focusable component when Enter is pressed; other keys are
 * left to the combo.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ComboEnterKeyAdapter extends KeyAdapter
{
    final ComboField owner;

    ComboEnterKeyAdapter(final ComboField owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void keyPressed(final KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            owner.getCombo().transferFocus();
    }
}
