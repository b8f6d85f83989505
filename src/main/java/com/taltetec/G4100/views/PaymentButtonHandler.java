package com.taltetec.G4100.views;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Right-click menu of the payments button of a purchase document window, beside its click
 * action: on purchase invoices it offers the automatic payments of the open invoice (mode 1) or
 * of the listed ones (mode 3), as the expense and sales document windows do.
 */
class PaymentButtonHandler extends MouseAdapter {
    final DocumentDetailPanel owner;
    final AttachmentBaseTable table;
    final ImageButton button;

    PaymentButtonHandler(DocumentDetailPanel owner, AttachmentBaseTable table, ImageButton button) {
        this.owner = owner;
        this.table = table;
        this.button = button;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON3 || !(table instanceof PurchaseInvoice)) return;
        if (owner.mode != 1 && (owner.mode != 3 || owner.tableView.getDisplayedLines().isEmpty())) return;
        PopupMenuPanel pop = new PopupMenuPanel();
        pop.addChild(new ActionMenuItem(null, Messages.get("pagosAutomaticos"), e1 -> {
            // The records are read when the item is chosen, as the selection may change meanwhile.
            Vector keys = new Vector();
            if (owner.mode == 1) keys.add((LongValue) owner.selection.elementAt(0));
            else if (owner.mode == 3) keys.addAll(owner.tableView.getDisplayedLines());
            if (keys.size() > 0) {
                CashBoxOperations.generatePayments(keys, CashBoxOperations.askPaymentOptions(true), result -> owner.refresh());
            }
        }));
        pop.showAt(button, 10, 10);
    }
}
