/*
 * Opens the item's view at offset (10, 10) relative to the supplied button when that button
 * receives a right click.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.menu.MenuItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContextMenuListenerAlt extends MouseAdapter
{
    final MenuItem item;
    final ImageButton button;
    final VerticalMenuPanel owner;

    ContextMenuListenerAlt(VerticalMenuPanel owner, MenuItem item,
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
        // Clicks with the left or middle button are ignored; only BUTTON3 shows the item's view.
        if (e.getButton() == MouseEvent.BUTTON3)
        {
            item.view.showAt(button, 10, 10);
        }
    }
}
