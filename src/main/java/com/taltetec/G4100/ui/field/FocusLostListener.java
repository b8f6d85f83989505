package com.taltetec.G4100.ui.field;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * When the user tabs away from the field, resolves the typed code.
 */
class FocusLostListener extends FocusAdapter {
	final CodeSearchPanel owner;

	FocusLostListener(CodeSearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void focusLost(FocusEvent fe) {
		// This runs on every focus loss, not only on Tab.
		owner.searchByCode();
	}
}
