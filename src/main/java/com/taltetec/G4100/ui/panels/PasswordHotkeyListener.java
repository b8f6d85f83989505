/*
 * On Ctrl+Shift+Alt+F9 in the field, shows the field's current text in an information dialog.
 * Every other key, or F9 with any of the three modifiers missing, does nothing.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PasswordHotkeyListener extends KeyAdapter
{
    final PasswordField owner;

    PasswordHotkeyListener(final PasswordField owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void keyPressed(final KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_F9
                && e.isControlDown()
                && e.isShiftDown()
                && e.isAltDown())

        {
            Dialogs.showInfo(owner.getText());

        }
    }

}
