/*
 * Closes the deleted-records search dialog by disposing its window, leaving the owner's selection
 * unchanged.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DismissDeletedAction extends AbstractAction {
	final SearchDialog owner;
	DismissDeletedAction(SearchDialog owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent event) {
		owner.dialog.dispose();
	}
}
