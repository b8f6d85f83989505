/*
 * Forwards any mouse click, whatever the button, to the owning menu panel's header listener,
 * passing a null event.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickActivateListener extends MouseAdapter
{
    final VerticalMenuPanel owner;

    ClickActivateListener(VerticalMenuPanel owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        owner.headerListener.actionPerformed(null);
    }
}
