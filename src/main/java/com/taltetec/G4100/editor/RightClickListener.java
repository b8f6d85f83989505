/*
 * Opens the line table's context menu on a right click (button 3) over the watched component;
 * other buttons are ignored.
 */
package com.taltetec.G4100.editor;

class RightClickListener extends java.awt.event.MouseAdapter {

    final LineEditor owner;

    RightClickListener(LineEditor owner){

        this.owner=owner;

    }

    public void mouseClicked(java.awt.event.MouseEvent e)
    {
        if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
            owner.lineTable.showContextMenu();
        }
    }

}
