/*
 * Forwards every mouse click, from any button, to an ActionListener with a null event, so that
 * listener must not read its argument.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LinkLabelClickAdapter extends MouseAdapter {
	final ActionListener action;
	final LinkLabel owner;
	LinkLabelClickAdapter(LinkLabel owner, ActionListener action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		action.actionPerformed(null);
	}
}
