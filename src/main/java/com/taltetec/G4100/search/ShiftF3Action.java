package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Marks the selection bar with result -5 and closes the dialog; it is bound to Shift+F3 only when
 * the filter panel is absent.
 */
class ShiftF3Action extends AbstractAction {
	final SearchDialog owner;
	ShiftF3Action(SearchDialog owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent event) {
		owner.panel.selectionBar.setResult(-5);
		owner.closeDialog();
	}
}
