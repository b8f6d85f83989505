/*
 * On a right-button click, shows the toolbar's quick-edit popup at offset 10,10 from saveButton4;
 * nothing happens while no popup is set.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NumberPopupAdapter extends MouseAdapter {
	final MainToolbar owner;

	NumberPopupAdapter(MainToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (owner.quickEditPopup != null)
			if (e.getButton() == MouseEvent.BUTTON3)
				owner.quickEditPopup.showAt(owner.saveButton4, 10, 10);
	}
}
