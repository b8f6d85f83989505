/*
 * Calls selectAll2 on the unit price field's input whenever the component this listener is
 * attached to gains focus.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SecondFocusGainedListener extends FocusAdapter {

	final PurchaseLineEditor owner;

	SecondFocusGainedListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void focusGained(final FocusEvent evt) {
		owner.formPanel.unitPriceField.getInput().selectAll2();
	}

}
