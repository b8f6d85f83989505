/*
 * Recomputes the sales editor's theoretical quantity each time the watched component loses focus.
 */
package com.taltetec.G4100.editor;

class AltFocusLostRefresher extends java.awt.event.FocusAdapter {

    final SalesLineEditor owner;

    AltFocusLostRefresher(SalesLineEditor owner) {

        this.owner = owner;

    }

    public void focusLost(java.awt.event.FocusEvent event) {

        owner.updateTheoreticalQty();

    }
}
