/*
 * Clicks the owning panel's save button programmatically, so a key bound to this action behaves
 * like pressing save.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShortcutAction extends AbstractAction
{
    final ShortcutPanel owner;

    ShortcutAction(ShortcutPanel panel)
    {
	super();
	owner = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
	owner.controlPanel.saveButton.getButton().doClick();
    }
}
