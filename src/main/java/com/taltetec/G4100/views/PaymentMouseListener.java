/*
 * Opens a right-click popup on the payments button of a DocumentActionsPanel. It decides which
 * items to offer from the owner's mode and selections at the moment of the click, and each item
 * checks them again when chosen. The popup is shown even when neither item applies.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ActionMenuItem;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class PaymentMouseListener extends MouseAdapter {
    final AttachmentBaseTable context;
    final ImageButton button;
    final DocumentActionsPanel owner;

    PaymentMouseListener(DocumentActionsPanel owner, AttachmentBaseTable context, ImageButton button) {
        this.owner = owner;
        this.context = context;
        this.button = button;
    }

    /**
     * Other mouse buttons are ignored; left clicks go to the action listener set in
     * DocumentActionsPanel.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
            PopupMenuPanel pop = new PopupMenuPanel();
            // && binds tighter than ||, so this is mode 1, or mode 3 with exactly one item.
            if (owner.mode == 1 || owner.mode == 3 && owner.selection2.getItems().size() == 1) {
                pop.addChild(new ActionMenuItem(null, Messages.get("gestionar1", new String[] { Messages.get("pagos") }), e2 -> {
                    // Checked again when chosen, because the selection can change while the popup
                    // is open.
                    if (owner.mode == 1) {
                        MenuActions.showPaymentPanel(context, (LongValue) owner.selection.elementAt(0));
                    } else if (owner.mode == 3 && owner.selection2.getItems().size() == 1) {
                        MenuActions.showPaymentPanel(context, (LongValue) owner.selection2.getItems().elementAt(0));
                    }
                }));
            }

            // Offered for mode 1, or mode 3 with any number of items above zero; with three
            // selected items, all three are passed on.
            if (owner.mode == 1 || owner.mode == 3 && owner.selection2.getItems().size() > 0) {
                pop.addChild(new ActionMenuItem(null, Messages.get("pagosAutomaticos"), e1 -> {
                    Vector<LongValue> vector = new Vector<>();
                    if (owner.mode == 1) {
                        vector.add((LongValue) owner.selection.elementAt(0));
                    } else if (owner.mode == 3) {
                        vector.addAll(owner.selection2.getItems());
                    }
                    // Skips generation when the selection was emptied before the item was chosen.
                    if (vector.size() > 0) {
                        CashBoxOperations.generateExpensePayments(vector, CashBoxOperations.askPaymentOptions(false));
                    }
                }));
            }
            pop.showAt(button, 10, 10);
        }
    }

}
