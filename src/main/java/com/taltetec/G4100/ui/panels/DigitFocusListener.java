/*
 * Selects the whole contents of a digit box whenever it gains focus, so a new keystroke can
 * overwrite the old digit.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DigitFocusListener extends FocusAdapter {
	final TextFieldPanel digit;
	final StartupPanel owner;

	DigitFocusListener(StartupPanel owner, TextFieldPanel digit) {
		super();
		this.owner = owner;
		this.digit = digit;
	}

	public void focusGained(FocusEvent event) {
		digit.selectAll2();
	}
}
