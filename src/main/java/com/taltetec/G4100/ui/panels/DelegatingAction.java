/*
 * Wraps an ActionListener as a Swing Action so that a key binding can run it; actionPerformed
 * passes the event straight on.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

class DelegatingAction extends AbstractAction {

	final TabbedListPanel panel;
	final ActionListener listener;

	DelegatingAction(TabbedListPanel panel, ActionListener listener) {
		this.panel = panel;
		this.listener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		listener.actionPerformed(e);
	}
}
