package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {

	final JournalEntryPanel owner;

	DocumentChangeListener(JournalEntryPanel owner) {
		this.owner = owner;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		resetFilter();
	}
	@Override
	public void removeUpdate(DocumentEvent e) {
		resetFilter();
	}
	@Override
	public void changedUpdate(DocumentEvent e) {
		resetFilter();
	}

	/**
	 * Any edit means the typed account has to be resolved again, so its name and balance are cleared.
	 */
	private void resetFilter() {
		owner.accountResolved = false;
		owner.toolbar.accountNameField.setText("");
		owner.toolbar.balanceField.clear();
	}
}
