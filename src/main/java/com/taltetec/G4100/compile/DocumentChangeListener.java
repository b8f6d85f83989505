/*
 * Forwards every insert, remove and attribute change in a text document to the owning
 * SelectionPanel, so its buttons are re-evaluated after each edit.
 */
package com.taltetec.G4100.compile;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {

	final SelectionPanel owner;
	
	DocumentChangeListener(SelectionPanel owner) {
		this.owner = owner;
	}	
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		refresh();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		refresh();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		refresh();
	}
	
	private void refresh() {
		owner.refreshButtons();
	}
}
