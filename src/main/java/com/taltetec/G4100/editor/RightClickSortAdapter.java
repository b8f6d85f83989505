package com.taltetec.G4100.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RightClickSortAdapter extends MouseAdapter {

	final JournalEntryPanel owner;

	RightClickSortAdapter(JournalEntryPanel owner) {
		this.owner = owner;
	}

	public void mouseClicked(final MouseEvent e) {
		if(e.getButton() == MouseEvent.BUTTON3) {
			// With the grid toggle selected, a right click drops the sort keys so the rows return
			// to model order. Otherwise it shows the context menu.
			if(owner.controls.listView.filterButton.isSelected()) {
				owner.lineGrid.getTable().getRowSorter().setSortKeys(null);
			} else {
				owner.lineTable.showContextMenu();
			}
		}
	}
}
