/*
 * Connects to the installation at the list's selected index when Enter is released, the same call
 * the connect button makes.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class InstallEnterListener extends KeyAdapter {
	final StartupPanel owner;

	InstallEnterListener(StartupPanel owner) {
		super();
		this.owner = owner;
	}

	public void keyReleased(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.controller.connectSession(owner.installationList.getSelectedIndex3());
		}
	}
}
