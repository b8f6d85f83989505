/*
 * Key-bound action that moves keyboard focus from the owner's table to the previous component in
 * the focus cycle; the component and stroke go to BaseAction.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.ui.panels.BaseAction;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

class FocusBackwardAction extends BaseAction {
	final DataTablePanel2 owner;

	FocusBackwardAction(DataTablePanel2 owner, JComponent component, KeyStroke stroke) {
		this.owner = owner;
		super(component, stroke);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.owner.table.transferFocusBackward();
	}
}
