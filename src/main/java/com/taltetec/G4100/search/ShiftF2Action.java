package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Marks the selection bar with result -4 and closes the dialog; it is bound to Shift+F2 only when
 * the filter panel is shown.
 */
class ShiftF2Action extends AbstractAction {
	final SearchDialog owner;
	ShiftF2Action(SearchDialog owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent event) {
		owner.panel.selectionBar.setResult(-4);
		owner.closeDialog();
	}
}
