/*
 * Forwards every action event to changeMode on the owning toolbar's controller4; the event's
 * contents are never read.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//Acción del modo
class ModeActionListener implements ActionListener {
	final MainToolbar2 owner;

	ModeActionListener(MainToolbar2 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.controller4.changeMode();
	}
}
