/*
 * Escape handler for pickDeletedFicha: disposes the frame, leaving selected as it was.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DismissAction extends AbstractAction {
	final RecordSearchDialog owner;

	DismissAction(RecordSearchDialog owner) {
		this.owner=owner;
	}

	@Override
    public void actionPerformed(ActionEvent e) {
		owner.frame.dispose();
	}
}
