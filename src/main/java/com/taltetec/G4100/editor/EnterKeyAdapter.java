package com.taltetec.G4100.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

class EnterKeyAdapter extends KeyAdapter {

	final JournalEntryPanel owner;

	EnterKeyAdapter(JournalEntryPanel owner) {
		this.owner = owner;
	}

	/**
	 * Enter saves when Ctrl is held or when typed in the amount. Otherwise it moves focus
	 * on, which assumes the source is a JTextField.
	 */
	public void keyPressed(final KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ENTER) {
			if(e.isControlDown() || e.getSource().equals(owner.toolbar.amountField.getEditor().getComponent())) {

				owner.canSave();

			} else {
				((JTextField)e.getSource()).transferFocus();
			}
		}
	}
}
