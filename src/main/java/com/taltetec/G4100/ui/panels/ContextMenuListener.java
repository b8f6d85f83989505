/*
 * Mouse listener that toggles the given context menu's table panel when the right button is
 * clicked; clicks with other buttons do nothing.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.views.ContextMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContextMenuListener extends MouseAdapter {
   final MainToolbar owner;
   final ContextMenu menu;
   ContextMenuListener(MainToolbar _owner, ContextMenu _menu) {
      owner = _owner;
      menu = _menu;
   }

   @Override
   public void mouseClicked(MouseEvent ev) {
      if (ev.getButton() == MouseEvent.BUTTON3) {
         menu.toggleTablePanel();
      }
   }
}
