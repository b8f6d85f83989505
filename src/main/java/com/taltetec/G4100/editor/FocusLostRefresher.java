/*
 * Recomputes the theoretical quantity of LineEditor2 each time the watched component loses focus.
 */
package com.taltetec.G4100.editor;

class FocusLostRefresher extends java.awt.event.FocusAdapter {

    final LineEditor2 owner;

    FocusLostRefresher(LineEditor2 owner) {

        this.owner = owner;

    }

    public void focusLost(java.awt.event.FocusEvent event) {

        owner.updateTheoreticalQty();

    }
}
