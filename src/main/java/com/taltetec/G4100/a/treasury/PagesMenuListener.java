/*
 * Shows a popup at the click point for the owner panel's group6Filtered rows when there are any.
 * The irA entry forwards to the supplied listener, and contabilizar posts the rows through
 * accountPaymentRemittances under the session key, refreshing the panel from the callback.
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

class PagesMenuListener extends MouseAdapter {
	final AccountBalancePanel owner;
	final ActionListener goToListener;

	PagesMenuListener(AccountBalancePanel owner, ActionListener goToListener) {
		this.owner = owner;
		this.goToListener = goToListener;
	}

	@Override public void mouseClicked(MouseEvent e) {
		Vector rows = owner.group6Filtered;
		if (rows.size() > 0) {
			PopupMenuPanel popup = new PopupMenuPanel();
			popup.addChild(new ActionMenuItem(null, Messages.get("irA"), goToListener::actionPerformed));
			popup.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), ac ->
			InvoiceAccounting.accountPaymentRemittances(rows, callback -> owner.refresh(), owner.model.mainWindow.getSession().getKey())));
			popup.showAt((JComponent) e.getSource(), e.getX(), e.getY());
		}
	}
}
