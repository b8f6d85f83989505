/*
 * Shows a menu at the click point over the balance panel as long as group7Filtered has rows. One
 * entry forwards its event to the supplied listener. The other posts group7Filtered with
 * InvoiceAccounting.postPurchaseEntries for the selected period and refreshes the panel when the
 * callback runs.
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

class ReversalsMenuListener extends MouseAdapter {
    final AccountBalancePanel balancePanel;
    final ActionListener al;

    ReversalsMenuListener(AccountBalancePanel panel, ActionListener al) {
        this.balancePanel = panel;
        this.al = al;
    }

    /**
     * Reacts to every mouse button, and the source must be a JComponent for showAt to place the
     * menu.
     */
    @Override
    public void mouseClicked(MouseEvent me) {
        final Vector rows = balancePanel.group7Filtered;
        if (rows.size() > 0) {
            PopupMenuPanel pmp = new PopupMenuPanel();
            pmp.addChild(new ActionMenuItem(null, Messages.get("irA"), (e) -> {
                al.actionPerformed(e);
            }));
            pmp.addChild(new ActionMenuItem(null, Messages.get("contabilizar"), (e) -> {
                InvoiceAccounting.postPurchaseEntries(rows, (ee)->{balancePanel.refresh();}, balancePanel.model.period.getValue().getKey());}));
            pmp.showAt((JComponent) me.getSource(), me.getX(), me.getY());
        }
    }
}
