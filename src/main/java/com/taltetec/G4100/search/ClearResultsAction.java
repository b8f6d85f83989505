/*
 * Escape handler for the multi-record search: empties the owner's results before disposing the
 * dialog, so searchFichas returns an empty Vector.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

class ClearResultsAction extends AbstractAction {
	final RecordSearchDialog owner;

	ClearResultsAction(RecordSearchDialog owner) {
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.results=new Vector();
		owner.closeDialog();
	}
}
