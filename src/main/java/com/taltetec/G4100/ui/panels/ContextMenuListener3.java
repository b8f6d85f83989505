/*
 * Opens the menu item's own view as a popup at offset (10, 10) from the given button when that
 * button is right-clicked.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.menu.MenuItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContextMenuListener3 extends MouseAdapter
{
    final MenuItem item;
    final ImageButton button;
    final VerticalMenuPanel owner;

    ContextMenuListener3(VerticalMenuPanel owner, MenuItem item,
            ImageButton button)
    {
        super();
        this.owner = owner;
        this.item = item;
        this.button = button;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Only BUTTON3, the right mouse button, opens the view; every other click falls through
        // and does nothing here.
        if (e.getButton() == MouseEvent.BUTTON3)
        {
            item.view.showAt(button, 10, 10);
        }
    }
}
