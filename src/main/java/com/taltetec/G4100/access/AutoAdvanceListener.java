/*
 * Moves focus onward after any edit to a TextFieldPanel's document, but only when the field still
 * holds text afterwards.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.ui.panels.TextFieldPanel;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class AutoAdvanceListener implements DocumentListener {
	final TextFieldPanel field;
	
	AutoAdvanceListener(TextFieldPanel field) {
		this.field = field;
	}
	@Override
	public void insertUpdate(DocumentEvent e) {
		advanceFocus();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		advanceFocus();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		advanceFocus();
	}
	
	private void advanceFocus() {
		// Typing "7" into an empty box advances focus; deleting its only character leaves it
		// empty, so focus stays.
		if (!field.getFieldText().isEmpty()) {
			field.textField().transferFocus();
		}
	}
}
