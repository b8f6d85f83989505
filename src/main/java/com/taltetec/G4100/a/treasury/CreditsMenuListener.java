/*
 * Shows a popup at the click point for the owner panel's creditRows when there are any. The irA
 * entry forwards to the supplied listener, and contabilizar passes the rows to postPayments with
 * the session key and a CreditsMenuCallback built on this listener, not an inline refresh lambda.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Menu for the credit rows (the payments): "go to" or post them as payments.
 */
class CreditsMenuListener extends MouseAdapter {
	final AccountBalancePanel owner;
	final ActionListener goToListener;

	CreditsMenuListener(AccountBalancePanel owner, ActionListener goToListener) {
		this.owner = owner;
		this.goToListener = goToListener;
	}

	@Override public void mouseClicked(MouseEvent e) {
		// The vector is read once per click and captured by the lambda, so a posting started from
		// this popup uses that vector even if the field is later reassigned.
		Vector rows = owner.creditRows;
		if (rows.size() > 0) {
			PopupMenuPanel popup = new PopupMenuPanel();
			popup.addChild(new ActionMenuItem(null, Messages.get("irA"), goToListener::actionPerformed));
			popup.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), ac ->
			InvoiceAccounting.postPayments(rows, new CreditsMenuCallback(this), owner.model.mainWindow.getSession().getKey())));
			popup.showAt((JComponent) e.getSource(), e.getX(), e.getY());
		}
	}
}
