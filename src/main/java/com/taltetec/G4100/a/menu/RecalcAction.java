/*
 * A Swing action that reloads the owner panel's rows whenever it fires, ignoring the event.
 */
package com.taltetec.G4100.a.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//--------------------------------------------------------------------------------------------------
class RecalcAction extends AbstractAction {

    RecalcAction(TablePanel owner) {
        this.owner = owner;
    }
    final TablePanel owner;

    //----------------------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent event) {
        // This is the same reload the VAT recalculation triggers when it finishes.
        owner.reloadRows();
    }

}
