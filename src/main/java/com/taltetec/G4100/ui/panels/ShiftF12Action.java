/*
 * Key action that calls the controller's last, and does nothing while the controller's active flag
 * is true.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShiftF12Action extends AbstractAction {

	final TabbedListPanel panel;

	ShiftF12Action(TabbedListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!panel.controller.active) panel.controller.last();
	}

}
