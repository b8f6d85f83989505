package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Focus handling of the date fields: entering one selects its text so a new date can be typed
 * over it, and leaving it parses what was typed (a two-digit year becomes four).
 */
class DateFocusListener extends FocusAdapter {
	final BaseTextField field;

	DateFocusListener(BaseTextField field) {
		this.field = field;
	}

	@Override
	public void focusGained(FocusEvent e) {
		field.selectAll();
	}

	@Override
	public void focusLost(FocusEvent e) {
		field.commit();
	}
}
