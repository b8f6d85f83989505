/*
 * Focuses the password field whenever the listened component, or an ancestor, joins the hierarchy
 * or becomes visible; ancestor removal and moves are ignored.
 */
package com.taltetec.G4100.dialog;

import com.taltetec.G4100.ui.panels.PasswordField;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class ComponentAncestorListener implements AncestorListener {

	final PasswordField field;

	ComponentAncestorListener(PasswordField field) {
		this.field = field;
	}

	@Override
	public void ancestorAdded(AncestorEvent event) {
		field.focus();
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {

	}

	@Override
	public void ancestorMoved(AncestorEvent event) {

	}

}
