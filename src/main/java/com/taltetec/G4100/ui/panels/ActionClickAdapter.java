/*
 * Mouse listener for a toolbar that reacts only to right-button (BUTTON3) clicks by calling
 * toggleFilterPanel on the ContextMenu it was built with; other buttons do nothing.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.views.ContextMenu;

class ActionClickAdapter extends MouseAdapter {
	final MainToolbar owner;
	final ContextMenu action;

	ActionClickAdapter(MainToolbar owner, ContextMenu action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			action.toggleFilterPanel();
		}
	}
}
