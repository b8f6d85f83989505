/*
 * Any mouse click, whatever the button, opens the controller's restore menu.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CommandClickListener extends MouseAdapter {
   final MainToolbar owner;
   CommandClickListener(MainToolbar _owner) {owner = _owner;}

   @Override
   public void mouseClicked (MouseEvent ev) {
      owner.controller.showRestoreMenu();
   }
}
