/*
 * Opens a popup menu on mouse click over an AccountBalancePanel area, but only when the owner's
 * group9Base Vector is non-empty. The menu has two items: the first forwards to the supplied go-to
 * listener, and the second posts that Vector through InvoiceAccounting.postAmortization with false
 * as the last argument.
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

class DetailPopupListener extends MouseAdapter
{

  DetailPopupListener(AccountBalancePanel owner, ActionListener goToListener)
  {
    this.owner = owner;
    this.goToListener = goToListener;
  }

  @Override
  public void mouseClicked(MouseEvent event)
  {
    Vector       allocations;
    PopupMenuPanel menu;

    allocations = owner.group9Base;
    if (allocations.size() > 0)
    {
      menu = new PopupMenuPanel();
      // The Vector is captured when the mouse is clicked, but the selection key is read only when
      // the posting item is chosen. The owner is refreshed through the callback after posting.
      menu.addChild(new ActionMenuItem(null, Messages.get("irA"),
          goToListener::actionPerformed));
      menu.addChild(new ActionMenuItem(null, Messages.get("contabilizar"),
          event2 -> InvoiceAccounting.postAmortization(allocations,
              event3 -> owner.refresh(),
              owner.model.context.getSelection().getKey(),false)));
      menu.showAt((JComponent)event.getSource(),event.getX(),event.getY());
    }
  }

  final AccountBalancePanel owner;
  final ActionListener goToListener;
}
