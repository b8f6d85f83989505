/*
 * Right-clicking the given button shows the menu item's view as a popup placed 10 pixels right and
 * 10 pixels down from it.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.menu.MenuItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContextMenuListenerSecond extends MouseAdapter
{
    final MenuItem item;
    final ImageButton button;
    final VerticalMenuPanel owner;

    ContextMenuListenerSecond(VerticalMenuPanel owner, MenuItem item,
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
        // The check on BUTTON3 limits this to right clicks, so ordinary clicks on the button keep
        // their normal action.
        if (e.getButton() == MouseEvent.BUTTON3)
        {
            item.view.showAt(button, 10, 10);
        }
    }
}
