/*
 * A right-button click asks the toolbar's controller to print; any other mouse button is ignored.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContextActionAdapter extends MouseAdapter {
	final MainToolbar owner;

	ContextActionAdapter(MainToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3)
			owner.controller.print();
	}
}
