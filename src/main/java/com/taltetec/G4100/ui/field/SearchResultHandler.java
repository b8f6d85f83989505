package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/**
 * Callback fired by SuggestionPopup when the user picks a suggestion from the popup.
 * Applies the chosen reference to the panel, refreshes the field state and simulates Enter.
 */
class SearchResultHandler extends PointHandler {
	final KeyTypedSearchListener owner;

	SearchResultHandler(KeyTypedSearchListener owner) {
		this.owner = owner;
	}

	@Override
	public void handle(Object reference, Point page) {
		// Any other object, including null, clears the selection.
		if (reference instanceof ReferenceValue) {
			owner.owner.applyReference((ReferenceValue) reference);

			// The order is: apply the reference, then show its key as the search text, then
			// refresh.
			owner.owner.searchField.setText7(((ReferenceValue) reference).getKey().asText());
			owner.owner.refresh();

			try {
				// Robot sends a native Enter press and release to whatever has focus at that
				// moment. If Robot cannot be created, the trace is printed and the applied
				// selection stays.
				Robot robot = new Robot();

				// Press Enter 
				robot.keyPress(KeyEvent.VK_ENTER); 
				robot.keyRelease(KeyEvent.VK_ENTER);    
			} catch (AWTException e) {
				e.printStackTrace();
			}
		} else 
			owner.owner.clear2();

	}
}
