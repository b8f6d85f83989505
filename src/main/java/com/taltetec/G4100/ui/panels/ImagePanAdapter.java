/*
 * Records where a pan drag starts on the image panel. A press stores the screen position and the
 * enclosing viewport's visible rectangle on the owner, and a release clears the start point.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

class ImagePanAdapter extends MouseAdapter {

    final ImageZoomPanel owner;


    ImagePanAdapter(ImageZoomPanel owner) {
        super();
        this.owner = owner;
    }


    public void mousePressed(MouseEvent e) {
        // Screen coordinates are used, so the start point stays valid while scrolling moves the
        // component under the pointer.
        owner.dragStart = e.getLocationOnScreen();
        // Requires the panel to sit inside a JViewport, whose current view rectangle is saved as
        // the drag's starting view.
        JViewport sp = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, owner.getComponent());
        owner.viewRect = sp.getViewRect();
    }


    public void mouseReleased(java.awt.event.MouseEvent e) {
        owner.dragStart = null;
    }
}
