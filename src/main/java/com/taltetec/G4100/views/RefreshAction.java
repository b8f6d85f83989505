/*
 * Swing action that opens the view's sign dialog when it fires.
 */
package com.taltetec.G4100.views;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction extends AbstractAction {
    final ContextMenu view;

    RefreshAction(ContextMenu view) {
        this.view = view;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        view.showSignDialog();
    }
}
