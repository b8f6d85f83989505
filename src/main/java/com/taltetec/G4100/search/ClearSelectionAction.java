/*
 * Escape handler for selectFichasFiltered: sets selection to an empty Vector before closing, so
 * the call returns no keys instead of null.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

class ClearSelectionAction extends AbstractAction {
	final RecordSearchDialog owner;

	ClearSelectionAction(RecordSearchDialog owner) {
		this.owner=owner;
	}

	@Override
    public void actionPerformed(ActionEvent e) {
		owner.selection=new Vector();
		owner.closeDialog();
	}
}
