/*
 * Row sorter that does the usual sort toggle, then calls each of the panel's sort listeners with a
 * null event, but only for columns it allows sorting on.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;

import javax.swing.table.TableRowSorter;

class SortableRowSorter extends TableRowSorter {
	final DataTablePanel2 panel;

	SortableRowSorter(DataTablePanel2 panel, DataTableModel model) {
		super(model);
		this.panel = panel;
	}

	public void toggleSortOrder(int column) {
		super.toggleSortOrder(column);
		if (isSortable(column)) {
			for (ActionListener l : panel.sortListeners) {
				l.actionPerformed(null);
			}
		}
	}
}
