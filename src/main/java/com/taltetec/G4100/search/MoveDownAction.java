/*
 * Moves the results selection one row down only when a row exists below it; e.g. with 5 rows and
 * row 4 selected, 5 is not greater than 5, so nothing changes.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MoveDownAction extends AbstractAction {
	final SearchDialog owner;
	MoveDownAction(SearchDialog owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent event) {
		if (owner.resultsTable.grid.getRows().size()>owner.resultsTable.grid.getSelectedRow()+1) {
			owner.resultsTable.selectRow(owner.resultsTable.grid.getSelectedRow()+1);
		}
	}
}
