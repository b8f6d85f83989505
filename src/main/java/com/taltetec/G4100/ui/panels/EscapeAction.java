/*
 * Swing action that presses the sales line panel's cancel button with doClick, so the button's own
 * listeners run as they would on a real click.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EscapeAction extends AbstractAction {
	final SalesLinePanel panel;

	EscapeAction(SalesLinePanel owner) {
		panel = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		panel.cancelButton.getButton().doClick();
	}
}
