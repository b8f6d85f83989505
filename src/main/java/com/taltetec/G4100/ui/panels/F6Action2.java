/*
 * Key action that calls the controller's saveRecord with true, and is skipped while the
 * controller's active flag is true.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class F6Action2 extends AbstractAction {

	final TabbedListPanel panel;

	F6Action2(TabbedListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!panel.controller.active) panel.controller.saveRecord(true);
	}

}
