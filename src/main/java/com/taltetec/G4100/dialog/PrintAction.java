/*
 * Swing action that hands the panel's getComponent2 result to MenuActions.closeWindow whenever it
 * fires; nothing from the event is read.
 */
package com.taltetec.G4100.dialog;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PrintAction extends AbstractAction {

	final ComponentPanel panel;

	PrintAction(ComponentPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		MenuActions.closeWindow(panel.getComponent2());
	}
}
