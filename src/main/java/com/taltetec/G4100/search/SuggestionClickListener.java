/*
 * Click handler for suggestion label i in the list popup. It passes element i of
 * SuggestionPopup.currentVec with a null point, then hides the popup. Label i is shown only while
 * currentVec holds more than i elements.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class SuggestionClickListener extends MouseAdapter {
    final PointHandler p;
    final int i;
    final JPopupMenu popup;

    SuggestionClickListener(final PointHandler p, final int i, final JPopupMenu popup) {
        super();
        this.p = p;
        this.i = i;
        this.popup = popup;
    }

    public void mouseClicked(MouseEvent mouseEvent) {
        p.handle(SuggestionPopup.currentVec.elementAt(i), null);
        popup.setVisible(false);
    }
}
