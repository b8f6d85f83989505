/*
 * Down-arrow handler: with five rows and row 3 selected it selects row 4; on row 4 nothing
 * changes.
 */
package com.taltetec.G4100.search;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NextItemAction extends AbstractAction {
	final RecordSearchDialog owner;

	NextItemAction(RecordSearchDialog owner) {
		this.owner=owner;
	}

	@Override
    public void actionPerformed(ActionEvent e) {
		if (owner.resultPanel.grid.getRows().size()>owner.resultPanel.grid.getSelectedRow()+1)
			owner.resultPanel.selectRow(owner.resultPanel.grid.getSelectedRow()+1);
	}
}
