/*
 * Action listener that asks the toolbar's controller to reload from its record each time the
 * action fires.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpListener implements ActionListener {
	final MainToolbar owner;

	HelpListener(MainToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.controller.reloadFromRecord();
	}
}
