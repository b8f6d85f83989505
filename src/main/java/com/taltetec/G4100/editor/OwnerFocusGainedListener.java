/*
 * Calls selectAll2 on the units field's input whenever the component this listener is attached to
 * gains focus.
 */
package com.taltetec.G4100.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OwnerFocusGainedListener extends FocusAdapter {

	final PurchaseLineEditor owner;

	OwnerFocusGainedListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void focusGained(final FocusEvent evt) {
		owner.formPanel.unitsField.getInput().selectAll2();
	}

}
