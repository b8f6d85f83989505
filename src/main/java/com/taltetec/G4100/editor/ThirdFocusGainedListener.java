/*
 * Calls selectAll2 on the price field's input whenever the component this listener is attached to
 * gains focus.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ThirdFocusGainedListener extends FocusAdapter {

	final PurchaseLineEditor owner;

	ThirdFocusGainedListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void focusGained(final FocusEvent evt) {
		owner.formPanel.priceField.getInput().selectAll2();
	}

}
