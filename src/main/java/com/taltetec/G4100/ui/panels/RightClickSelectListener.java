/*
 * On a BUTTON3 click, passes the owning toolbar's printButton4 to select on its controller4;
 * clicks with other buttons are ignored.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RightClickSelectListener extends MouseAdapter {
	final MainToolbar2 owner;

	RightClickSelectListener(MainToolbar2 owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			owner.controller4.select(owner.printButton4);
		}
	}
}
