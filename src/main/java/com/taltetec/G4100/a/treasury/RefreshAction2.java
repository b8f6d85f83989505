/*
 * Swing action that calls refresh() on its ActionWindow each time it fires; the event itself is
 * ignored.
 */
package com.taltetec.G4100.a.treasury;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction2 extends AbstractAction {
    final ActionWindow owner;

    RefreshAction2(ActionWindow owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.owner.refresh();
    }
}
