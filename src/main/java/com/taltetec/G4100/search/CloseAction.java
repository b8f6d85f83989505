/*
 * Escape handler for findFicha: disposes the frame directly and leaves selected untouched.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAction extends AbstractAction {
	final RecordSearchDialog owner;

	CloseAction(RecordSearchDialog owner) {
		this.owner=owner;
	}

	@Override
    public void actionPerformed(ActionEvent e) {
		owner.frame.dispose();
	}
}
