/*
 * Displays a popup menu when the balance panel's group2Filtered vector has rows. The first item
 * forwards to the supplied listener. The second posts the rows with InvoiceAccounting.postReceipts
 * and passes a PostRefreshCallback bound to this listener, so the callback refreshes balancePanel.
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

class UnpostedEntriesMenuListener extends MouseAdapter {
    final AccountBalancePanel balancePanel;
    final ActionListener al;

    UnpostedEntriesMenuListener(AccountBalancePanel panel, ActionListener al) {
        this.balancePanel = panel;
        this.al = al;
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        final Vector rows = balancePanel.group2Filtered;
        if (rows.size() > 0) {
            PopupMenuPanel pmp = new PopupMenuPanel();
            pmp.addChild(new ActionMenuItem(null, Messages.get("irA"), (e) -> {
                al.actionPerformed(e);
            }));
            pmp.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), (e) -> {
                // Inside the lambda, this is still the enclosing listener, because lambdas do not
                // introduce their own this; that is how PostRefreshCallback reaches balancePanel.
                InvoiceAccounting.postReceipts(rows, new PostRefreshCallback(this), balancePanel.model.period.getValue().getKey());
            }));
            pmp.showAt((JComponent) me.getSource(), me.getX(), me.getY());
        }
    }
}
