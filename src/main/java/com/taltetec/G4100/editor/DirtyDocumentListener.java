/*
 * Clears the owner's lotsLoaded flag on any insert, removal or attribute change in the watched
 * document, so lots count as not loaded after every edit.
 */
package com.taltetec.G4100.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DirtyDocumentListener implements DocumentListener {

	final PurchaseLineEditor owner;

	DirtyDocumentListener(final PurchaseLineEditor ownerArg) {
		owner = ownerArg;
	}

	public void insertUpdate(final DocumentEvent e) {
		markDirty();
	}

	public void removeUpdate(final DocumentEvent e) {
		markDirty();
	}

	public void changedUpdate(final DocumentEvent e) {
		markDirty();
	}

	private void markDirty() {
		owner.lotsLoaded = false;
	}

}
