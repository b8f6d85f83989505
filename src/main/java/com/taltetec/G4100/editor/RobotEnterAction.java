/*
 * Handles a picked value. A ReferenceValue is written to the code field as "=" plus its range
 * text, the article is loaded and a synthetic Enter is sent. Any other value empties the code
 * field.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.support.callbacks.PointHandler;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

class RobotEnterAction extends PointHandler {

	final PurchaseLineEditor owner;

	RobotEnterAction(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void handle(final Object selectedValue, final Point point) {
		if (selectedValue instanceof ReferenceValue) {
			owner.formPanel.codeField.setText7("=" + ((ReferenceValue) selectedValue).getRange().asText());
			owner.formPanel.codeField.focus();
			owner.loadArticle();
			Robot robot;
			try {
				// Simulate Enter to confirm the chosen code
				robot = new Robot();
				robot.keyPress(KeyEvent.VK_ENTER);
				robot.keyRelease(KeyEvent.VK_ENTER);
			} catch (final AWTException e) {
				e.printStackTrace();
			}
		} else {
			owner.formPanel.codeField.setText7("");
		}
	}

}
