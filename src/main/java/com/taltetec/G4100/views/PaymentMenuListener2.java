/*
 * Handles right clicks on the payment button of DocumentActions by building a popup from the
 * owner's current mode and selection and showing it at the button. The first item opens the
 * payment panel for a single document. The second generates automatic expense payments for every
 * selected document.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class PaymentMenuListener2 extends MouseAdapter {
  /**
   * @inheritDoc
   */
  @Override
  public void mouseClicked(MouseEvent e) {
    // Only the right mouse button builds this menu.
    if(e.getButton() == MouseEvent.BUTTON3) {
      PopupMenuPanel menu = new PopupMenuPanel();
      ActionMenuItem mi;

      // This item needs exactly one document, so in mode 3 with two selected only the
      // automatic-payments item is offered. The handlers check mode and count again when clicked.
      if(owner.mode == 1 || (owner.mode == 3 && owner.selection2.getSelected().size() == 1)) {
        mi = new ActionMenuItem(null, Messages.getFormatted("gestionar1", new String[] {Messages.get("pagos")}), menuEvent -> {
          if(owner.mode == 1) MenuActions.showPaymentPanel(context, (LongValue) owner.selection.elementAt(0));
          else if(owner.mode == 3 && owner.selection2.getSelected().size() == 1) MenuActions.showPaymentPanel(context, (LongValue) owner.selection2.getSelected().elementAt(0));
        });

        menu.addChild(mi);
      }

      // In mode 3 with nothing selected, neither item is added and the popup opens empty.
      if(owner.mode == 1 || (owner.mode == 3 && owner.selection2.getSelected().size() > 0)) {
        mi = new ActionMenuItem(null, Messages.get("pagosAutomaticos"), menuEvent -> {
          Vector r = new Vector();

          if(owner.mode == 1) r.add(owner.selection.elementAt(0));
          else if(owner.mode == 3) r.addAll(owner.selection2.getSelected());

          if(r.size() > 0) {
            CashBoxOperations.generateExpensePayments(r, CashBoxOperations.askPaymentOptions(false));
          }
        });

        menu.addChild(mi);
      }

      menu.showAt(button, 10, 10);
    }
  }

  /**
   * These are set once in the constructor: the view whose mode and selections are read, the table
   * passed to the payment panel, and the anchor for the popup.
   */
  final DocumentActions owner;
  final AttachmentBaseTable context;
  final ImageButton button;

  PaymentMenuListener2(DocumentActions source, AttachmentBaseTable table, ImageButton b) {
    owner = source;
    context = table;
    button = b;
  }

}
