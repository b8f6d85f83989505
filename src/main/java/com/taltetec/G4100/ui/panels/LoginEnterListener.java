/*
 * Starts a login with the email, password and remember-password choice when Enter is released; one
 * instance is shared by the email field, the password field and the checkbox.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import com.taltetec.G4100.datetime.TextValue;

class LoginEnterListener extends KeyAdapter {
	final StartupPanel owner;

	LoginEnterListener(StartupPanel owner) {
		super();
		this.owner = owner;
	}

	public void keyReleased(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.controller.login(new TextValue(owner.emailField.getText5()), new TextValue(owner.passwordField.getText()), owner.rememberPasswordBox.isChecked());
		}
	}
}
