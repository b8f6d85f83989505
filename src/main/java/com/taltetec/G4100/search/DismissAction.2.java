package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DismissAction extends AbstractAction {
	final SearchDialog owner;
	DismissAction(SearchDialog owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent event) {
		// Closes with selection left null. The caller reads the panel's index.
		owner.dialog.dispose();
	}
}
