package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.support.callbacks.ActionHandler;

/**
 * Ends the cell edit when the cell's editor field reports a chosen value, so the table takes the
 * value at once.
 */
class EditorChangeListener extends ActionHandler {

	final TableCellEditorAdapter owner;

	EditorChangeListener(TableCellEditorAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onSelect(LongValue agent) {
		owner.stopCellEditing();
	}
}
