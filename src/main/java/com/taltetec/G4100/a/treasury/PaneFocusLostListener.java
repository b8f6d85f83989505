/*
 * Refreshes the owner panel on focus loss, only while its mode is 1 and the header panel holds at
 * least one row.
 */
package com.taltetec.G4100.a.treasury;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public class PaneFocusLostListener extends FocusAdapter {
	final AccountBalancePanel owner;

	public PaneFocusLostListener(AccountBalancePanel owner) {
		this.owner = owner;
	}

	@Override public void focusLost(FocusEvent arg0) {
		if (owner.mode == 1 && owner.model.headerPanel.getAllRows().size() > 0) {
			owner.refresh();
        }
	}
}
