/*
 * Shows the owning RadioField's popup menu at offset (10, 10) inside the field's component on a
 * BUTTON3 click, but only when the menu holds at least one item.
 */
package com.taltetec.G4100.ui.field;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// for radiofield
class RightClickListener extends MouseAdapter {
	final RadioField owner;

	RightClickListener(RadioField owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			if (owner.popupMenu.getPopupMenu().getComponentCount() > 0) {
				owner.popupMenu.showAt(owner.getComponent(), 10, 10);
			}
		}
	}
}
