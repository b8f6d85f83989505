/*
 * When the owner has a group column, writes each row's selected state into that column's boolean
 * value and keeps the owner's select-all state in step, repainting the header later whenever that
 * state changes. It then calls the refresh listeners with a null event and has the owner
 * recalculate. Any exception is printed and swallowed.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.BooleanValue;

import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {
	final DataTablePanel2 owner;

	TableSelectionListener(DataTablePanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void valueChanged(ListSelectionEvent evt) {
		try {
			if(this.owner.groupColumn > -1) {
				int i;
				// View rows are converted to model rows so that sorting does not misplace the
				// check marks.
				for(i = 0; i < this.owner.table.getRowCount(); ++i) {
					((BooleanValue)this.owner.tableModel.getValueAt(this.owner.table.convertRowIndexToModel(i), this.owner.groupColumn)).setValue(this.owner.table.isRowSelected(i));
				}

				boolean checkedAll = true;
				boolean checkedAny = false;

				for(i = 0; i < this.owner.table.getRowCount(); ++i) {
					if(!((BooleanValue)this.owner.tableModel.getValueAt(i, this.owner.groupColumn)).getBoolean()) {
						checkedAll = false;
					} else {
						checkedAny = true;
					}
				}

				// keep the header's select-all state in line with the checked rows
				if(!checkedAll && (this.owner.selectAllState == 1 || this.owner.selectAllState == 2 && checkedAny)) {
					// Example: with 3 rows of which 2 are checked, state 1 or 2 drops to 0; with
					// none checked, state 2 is kept.
					this.owner.selectAllState = 0;
					SwingUtilities.invokeLater(() -> {
						this.owner.table.getTableHeader().resizeAndRepaint();
					});
				}

				// An empty table counts as all checked, so there too state 0 becomes 1.
				if(checkedAll && this.owner.selectAllState == 0) {
					this.owner.selectAllState = 1;
					SwingUtilities.invokeLater(() -> {
						this.owner.table.getTableHeader().resizeAndRepaint();
					});
				}
			}

			for(ActionListener listener : this.owner.refreshListeners) {
				listener.actionPerformed(null);
			}

			this.owner.recalculate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
