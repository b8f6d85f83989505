/*
 * Reloads the owning ChangeHistoryPanel's rows whenever the component it listens to loses focus.
 */
package com.taltetec.G4100.history;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusRefreshListener extends FocusAdapter {
	final ChangeHistoryPanel owner;
	FocusRefreshListener(ChangeHistoryPanel _owner) {
		super();
		owner = _owner;
	}
	@Override
	public void focusLost(FocusEvent event) {
		owner.reloadRows();
	}
}
