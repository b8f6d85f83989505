/*
 * Key action that calls the controller's relinkRecords, and does nothing while the controller's
 * active flag is true.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class F8Action extends AbstractAction {

	final TabbedListPanel panel;

	F8Action(TabbedListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!panel.controller.active) panel.controller.relinkRecords();
	}

}
