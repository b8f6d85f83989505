/*
 * Action listener that calls addToFavorites on the toolbar's controller whenever its action fires.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener2 implements ActionListener {
	final MainToolbar owner;

	RefreshListener2(MainToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.controller.addToFavorites();
	}
}
