/*
 * On a right-button click, shows the toolbar's quick-add popup at offset 10,10 from newButton2;
 * does nothing while no popup is set.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FieldPopupAdapter extends MouseAdapter {
	final MainToolbar owner;

	FieldPopupAdapter(MainToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (owner.quickAddPopup != null)
			if (e.getButton() == MouseEvent.BUTTON3)
				owner.quickAddPopup.showAt(owner.newButton2, 10, 10);
	}
}
