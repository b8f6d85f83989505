/*
 * Hides the owning toolbar popup on any mouse click; ToolbarPopup attaches it to a small
 * transparent strip beside its item rows.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupCloseListener extends MouseAdapter
{
    final ToolbarPopup owner;

    PopupCloseListener(ToolbarPopup owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        owner.setVisible2(false);
    }
}
