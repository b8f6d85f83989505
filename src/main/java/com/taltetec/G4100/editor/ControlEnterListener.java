/*
 * Ctrl+Enter saves the line through canSave. Shift+Tab moves focus backward from the lot field's
 * text field, whichever component received the key.
 */
package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ControlEnterListener extends KeyAdapter {

	final PurchaseLineEditor owner;

	ControlEnterListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void keyPressed(final KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && keyEvent.isControlDown()) {
			owner.canSave();
		}
		// This check is independent of the Enter test above, not an else branch.
		if (keyEvent.getKeyCode() == KeyEvent.VK_TAB && keyEvent.isShiftDown()) {
			owner.formPanel.lotField.textField().transferFocusBackward();
		}
	}

}
