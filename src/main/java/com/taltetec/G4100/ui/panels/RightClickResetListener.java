/*
 * Calls reset on the owning toolbar's controller4 when a mouse click comes from BUTTON3; clicks
 * with other buttons do nothing.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RightClickResetListener extends MouseAdapter {
	final MainToolbar2 owner;

	RightClickResetListener(MainToolbar2 owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			owner.controller4.reset();
		}
	}
}
