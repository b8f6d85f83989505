/*
 * Calls selectAll2 on the discount2 field's input whenever the component this listener is attached
 * to gains focus.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FifthFocusGainedListener extends FocusAdapter {

	final PurchaseLineEditor owner;

	FifthFocusGainedListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void focusGained(final FocusEvent evt) {
		owner.formPanel.discount2Field.getInput().selectAll2();
	}

}
