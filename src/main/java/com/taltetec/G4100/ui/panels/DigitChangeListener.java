/*
 * Moves focus onward once a digit box holds text, so typing a code steps through the boxes without
 * clicking each one.
 */
package com.taltetec.G4100.ui.panels;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DigitChangeListener implements DocumentListener {
	final TextFieldPanel digit;
	final StartupPanel owner;

	DigitChangeListener(StartupPanel owner, TextFieldPanel digit) {
		this.owner = owner;
		this.digit = digit;
	}

	public void insertUpdate(DocumentEvent event) {
		moveFocusIfFilled();
	}

	public void removeUpdate(DocumentEvent event) {
		moveFocusIfFilled();
	}

	public void changedUpdate(DocumentEvent event) {
		moveFocusIfFilled();
	}

	/**
	 * The same check runs for every kind of document event: any remaining text moves focus on,
	 * while a box that was just cleared keeps focus.
	 */
	private void moveFocusIfFilled() {
		if (!digit.getText5().isEmpty()) {
			digit.textField().transferFocus();
		}
	}
}
