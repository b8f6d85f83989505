package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TableKeyReleaseRefresher extends KeyAdapter {
	final DataTablePanel2 owner;

	TableKeyReleaseRefresher(DataTablePanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Navigation key releases are ignored; any other key release reloads the whole model and the counts.
		if (e.isActionKey()) {
			return;
		}
		this.owner.tableModel.fireTableDataChanged();
		this.owner.refreshCounts();
	}
}
