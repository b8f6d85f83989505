/*
 * Shows the owning HelpableTextField's popup menu when button 3 is clicked, placed 10,10 inside
 * its component, and only when the menu holds at least one item.
 */
package com.taltetec.G4100.ui.field;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class BoundContextMenuAdapter extends MouseAdapter {
    final HelpableTextField m;


    BoundContextMenuAdapter(HelpableTextField m) {
        super();
        this.m = m;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            if (this.m.popupMenu.getPopupMenu().getComponentCount() > 0) {
                this.m.popupMenu.showAt(this.m.getComponent(), 10, 10);
            }
        }
    }
}
