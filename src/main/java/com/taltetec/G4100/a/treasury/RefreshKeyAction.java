/*
 * Action that RefreshablePanel.registerF5 binds to F5; firing it calls refresh() on that panel and
 * ignores the event.
 */
package com.taltetec.G4100.a.treasury;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshKeyAction extends AbstractAction {
    final RefreshablePanel owner;

    RefreshKeyAction(RefreshablePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.owner.refresh();
    }
}
