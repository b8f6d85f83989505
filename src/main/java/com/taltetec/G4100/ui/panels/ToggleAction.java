/*
 * Key action that flips the header's tableToggle wand state and passes the new state to the
 * controller's setEditMode, unless the controller is active.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleAction extends AbstractAction {

	final TabbedListPanel panel;

	ToggleAction(TabbedListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!panel.controller.active) {
			panel.header.tableToggle.setWandOn(!panel.header.tableToggle.isWandOn());
			panel.controller.setEditMode(panel.header.tableToggle.isWandOn());
		}
	}

}
