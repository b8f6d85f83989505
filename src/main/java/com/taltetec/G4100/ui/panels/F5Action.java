/*
 * Key action that calls the panel controller's refresh, and does nothing while the controller's
 * active flag is true.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class F5Action extends AbstractAction {

	final TabbedListPanel panel;

	F5Action(TabbedListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!panel.controller.active) panel.controller.refresh();
	}

}
