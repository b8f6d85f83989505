/*
 * Submits the typed code and the remember-device choice to the controller when Enter is released;
 * the startup panel attaches it only to the sixth digit box.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CodeEnterListener extends KeyAdapter {
	final StartupPanel owner;

	CodeEnterListener(StartupPanel owner) {
		super();
		this.owner = owner;
	}

	public void keyReleased(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.controller.verifySecondFactor(owner.getCode(), owner.rememberDeviceBox.isChecked());
		}
	}
}
