/*
 * Forwards every action event to print on the owning toolbar's controller4, without reading the
 * event.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintActionListener implements ActionListener {
	final MainToolbar2 owner;

	PrintActionListener(MainToolbar2 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.controller4.print();
	}
}
