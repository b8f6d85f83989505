package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Opens the calendar dialog when the user presses F2 inside the field.
 */
class KeyReleaseCalendarListener extends KeyAdapter {
	final CampoFecha owner;

	KeyReleaseCalendarListener(CampoFecha owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent ke) {
		// This reacts on key release, not on press. A cancelled dialog (null) leaves the value
		// untouched.
		if (ke.getKeyCode() == KeyEvent.VK_F2) {
			// The dialog opens on the current date, and getDate commits the text before reading
			// it.
			CalendarDate x = Dialogs.selectDate(owner.getDate());
			if (x != null) {
				owner.setValue2(x);
			}
		}
	}
}
