/*
 * Handles right clicks on the toolbar's reload button. A right click while an auto reload thread
 * runs stops it by clearing the owner's loadThread field. Otherwise it opens a popup that offers
 * either a one-off refresh or an auto reload, whose interval of 30, 60 or 120 seconds is picked in
 * a dialog. AutoReloadThread polls that same loadThread field as its stop signal.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;

class  AutoReloadMenuListener extends MouseAdapter {
   final MainToolbar owner;
   AutoReloadMenuListener(MainToolbar _owner) {owner = _owner;}

   @Override
   public void mouseClicked (MouseEvent ev) {
      if (ev.getButton() == MouseEvent.BUTTON3) {
         // A right click while auto reload runs stops it
         if (owner.loadThread != null)
            owner.loadThread = null;
         else {
            PopupMenuPanel menu = new PopupMenuPanel();
            menu.addChild(new ActionMenuItem(null, Messages.get("recargar"), (ActionEvent e) -> {owner.controller.refresh();}));
            menu.addChild(new ActionMenuItem(null, Messages.get("recargaAutomatica"), (ActionEvent e) -> {
               RadioButtonField sec30 = new RadioButtonField("30s");
               RadioButtonField sec60 = new RadioButtonField("60s");
               RadioButtonField sec120 = new RadioButtonField("120s");
               ButtonGroup group = new ButtonGroup();
               group.add(sec30.getRadioButton());
               group.add(sec60.getRadioButton());
               group.add(sec120.getRadioButton());
               sec60.setSelected2(true);
               WatermarkedPanel panel = new WatermarkedPanel();
               panel.addChild(sec30);
               panel.addChild(sec60);
               panel.addChild(sec120);
               // Zero is the confirm result. On it the chosen interval is turned into
               // milliseconds, so 120s gives a limit of 120000.
               if (Dialogs.confirmPanel(panel, Messages.get("recargaAutomatica")) == 0) {
                  owner.reloadButton3.setActive(true);
                  long limit = 30000;
                  if (sec60.isSelected2())
                     limit = 60000;
                  else if (sec120.isSelected2())
                     limit = 120000;
                  // Inside the lambda, this is the enclosing listener, which the thread uses to
                  // reach the toolbar.
                  owner.loadThread = new AutoReloadThread(this, "RecargaAutomatica", limit);
                  owner.loadThread.start();
               }
            }));
            menu.showAt(owner.reloadButton3, 10, 10);
         }
      }
   }
}
