/*
 * On a right-button click, asks the toolbar's controller to show its sign dialog with a null
 * listener and a null value; the casts set the argument types.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.taltetec.G4100.datetime.LongValue;

class ResetContextAdapter extends MouseAdapter {
	final MainToolbar owner;

	ResetContextAdapter(MainToolbar owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3)
			owner.controller.showSignDialog((ActionListener) null, (LongValue) null);
	}
}
