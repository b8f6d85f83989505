/*
 * Action listener that calls exportCsv on the toolbar's controller each time its action fires.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveListener implements ActionListener {
	final MainToolbar owner;

	MoveListener(MainToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.controller.exportCsv();
	}
}
