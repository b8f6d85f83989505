/*
 * Mouse listener that opens the ContextMenu's assign menu, passing true for a left-button click
 * and false for a right-button click; other buttons are ignored.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.views.ContextMenu;

class SelectionAdapter extends MouseAdapter {
	final MainToolbar owner;
	final ContextMenu action;

	SelectionAdapter(MainToolbar owner, ContextMenu action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			action.showAssignMenu(true);
		} else if (e.getButton() == MouseEvent.BUTTON3) {
			action.showAssignMenu(false);
		}
	}
}
