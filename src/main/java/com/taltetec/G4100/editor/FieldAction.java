/*
 * Fired as a Swing action, it asks the journal entry panel to open the account ledger.
 */
package com.taltetec.G4100.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FieldAction extends AbstractAction {

	final JournalEntryPanel owner;

	FieldAction(JournalEntryPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		owner.openAccountLedger();
	}
}
