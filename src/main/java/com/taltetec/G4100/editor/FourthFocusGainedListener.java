/*
 * Calls selectAll2 on the discount field's input whenever the component this listener is attached
 * to gains focus.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FourthFocusGainedListener extends FocusAdapter {

	final PurchaseLineEditor owner;

	FourthFocusGainedListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void focusGained(final FocusEvent evt) {
		owner.formPanel.discountField.getInput().selectAll2();
	}

}
