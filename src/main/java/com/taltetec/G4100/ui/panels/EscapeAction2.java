/*
 * Key action that calls the controller's cancel2, and does nothing while the controller's active
 * flag is true.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EscapeAction2 extends AbstractAction {

	final TabbedListPanel panel;

	EscapeAction2(TabbedListPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!panel.controller.active) panel.controller.cancel2();
	}

}
