/*
 * On focus loss, calls resolveLot whenever an article id is set, without requiring that id to be
 * positive.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class UnsavedFocusLostListener extends FocusAdapter {

	final PurchaseLineEditor owner;

	UnsavedFocusLostListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void focusLost(final FocusEvent focusEvent) {
		if (owner.currentArticleId != null) {
			owner.resolveLot();
		}
	}

}
