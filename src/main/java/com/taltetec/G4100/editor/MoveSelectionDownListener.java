package com.taltetec.G4100.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toolbar action of the purchase line editor that moves the selected lines one position down
 * (TicketLinesBase.moveSelectionDown).
 */
class MoveSelectionDownListener implements ActionListener {

	final PurchaseLineEditor owner;

	MoveSelectionDownListener(final PurchaseLineEditor ownerArg) {
		owner = ownerArg;
	}

	public void actionPerformed(final ActionEvent e) {
		owner.moveSelectionDown();
	}
}
