/*
 * Mouse listener for the background of the text popup. Any click hands null to the acceptor and
 * then hides the popup, which cancels the choice.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class PopupDismissListener extends MouseAdapter {
    final PointHandler acceptor;
    final JPopupMenu p;

    PopupDismissListener(final PointHandler acceptor, final JPopupMenu p) {
        super();
        this.acceptor = acceptor;
        this.p = p;
    }

    public void mouseClicked(MouseEvent event) {
        acceptor.handle(null, null);
        p.setVisible(false);
    }
}
