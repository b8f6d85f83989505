package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TildeKeyListener extends KeyAdapter {

	final PurchaseLineEditor owner;

	TildeKeyListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	/**
	 * Runs on key release; each group separator adds one '~' to the end of the text, not at the
	 * caret.
	 */
	public void keyReleased(final KeyEvent keyEvent) {
		// A group separator character typed into the code field is appended as '~'
		if (keyEvent.getKeyChar() == '\u001d') {
			owner.formPanel.codeField
					.textField()
					.setText(owner.formPanel.codeField.getText5() + '~');
		}
	}

}
