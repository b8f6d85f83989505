package com.taltetec.G4100.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The right button opens the line list's context menu. Other buttons are ignored.
 */
class RightClickMenuHandler extends MouseAdapter {
    final SalesLineEditor3 owner;

    RightClickMenuHandler(SalesLineEditor3 owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getButton() == MouseEvent.BUTTON3) {
            this.owner.lineTable.showContextMenu();
        }
    }


}
