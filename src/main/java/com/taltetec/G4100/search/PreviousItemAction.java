/*
 * Up-arrow handler: moves the grid selection one row up; at row 0 or below it does nothing.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PreviousItemAction extends AbstractAction {
	final RecordSearchDialog owner;

	PreviousItemAction(RecordSearchDialog owner) {
		this.owner=owner;
	}

	@Override
    public void actionPerformed(ActionEvent e) {
		if (owner.resultPanel.grid.getSelectedRow()>0)
			owner.resultPanel.selectRow(owner.resultPanel.grid.getSelectedRow()-1);
	}
}
