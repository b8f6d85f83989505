/*
 * Key action that calls the controller's activateCurrentTab, and does nothing while the
 * controller's active flag is true.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class F7Action extends AbstractAction {

	final TabbedListPanel panel;

	F7Action(TabbedListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!panel.controller.active) panel.controller.activateCurrentTab();
	}

}
