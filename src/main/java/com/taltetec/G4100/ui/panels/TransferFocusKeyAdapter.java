/*
 * Moves focus from the password field to the next focusable component when Enter is pressed; other
 * keys are ignored here.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TransferFocusKeyAdapter extends KeyAdapter
{
    final PasswordField owner;

    TransferFocusKeyAdapter(final PasswordField owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void keyPressed(final KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            owner.getTextField().transferFocus();
        }
    }
}
