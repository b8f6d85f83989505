/*
 * Moves the results selection one row up only while the selected row is above 0, so the top row
 * stays put.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MoveUpAction extends AbstractAction {
	final SearchDialog owner;
	MoveUpAction(SearchDialog owner) {
		this.owner=owner;
	}
	public void actionPerformed(ActionEvent event) {
		if (owner.resultsTable.grid.getSelectedRow()>0) {
			owner.resultsTable.selectRow(owner.resultsTable.grid.getSelectedRow()-1);
		}
	}
}
