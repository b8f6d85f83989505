/*
 * Swing action that reloads the owning ChangeHistoryPanel's rows; ChangeHistoryPanel binds it to
 * F5.
 */
package com.taltetec.G4100.history;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshAction extends AbstractAction {
	final ChangeHistoryPanel owner;
	RefreshAction(ChangeHistoryPanel _owner) {
		super();
		owner = _owner;
	}
	@Override
	public void actionPerformed(ActionEvent event) {
		owner.reloadRows();
	}
}
