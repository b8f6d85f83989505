/*
 * Shows a popup at the click point for the owner panel's entries when there are any. The irA entry
 * forwards to the supplied listener, and contabilizar passes the rows to postReceipts with the
 * session key and an ObservationsMenuCallback, which refreshes the panel.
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

class ObservationsMenuListener extends MouseAdapter {
	final AccountBalancePanel owner;
	final ActionListener goToListener;

	ObservationsMenuListener(AccountBalancePanel owner, ActionListener goToListener) {
		this.owner = owner;
		this.goToListener = goToListener;
	}

	@Override public void mouseClicked(MouseEvent e) {
		Vector rows = owner.entries;
		if (rows.size() > 0) {
			PopupMenuPanel popup = new PopupMenuPanel();
			popup.addChild(new ActionMenuItem(null, Messages.get("irA"), goToListener::actionPerformed));
			popup.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), ac ->
			InvoiceAccounting.postReceipts(rows, new ObservationsMenuCallback(this), owner.model.mainWindow.getSession().getKey())));
			popup.showAt((JComponent) e.getSource(), e.getX(), e.getY());
		}
	}
}
