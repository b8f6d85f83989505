/*
 * Mouse listener that opens its popup on the given button at a fixed 10,10 offset when the right
 * button (BUTTON3) is clicked, so the collections export menu can be reached without going through
 * the button's click handler.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RightClickListener extends MouseAdapter
{
  final PopupMenuPanel popupMenu;
  final ImageButton button;
  final CollectionsScreen owner;
  
  //constructor para CollectionsScreen
  RightClickListener (CollectionsScreen owner, PopupMenuPanel popupMenu, ImageButton button) 
  {
    this.owner=owner;
    this.popupMenu = popupMenu;
    this.button = button;
  }
  
  @Override
  public void mouseClicked (MouseEvent e) 
  {
    if (e.getButton()==MouseEvent.BUTTON3)
      popupMenu.showAt(button, 10, 10);
  }
}
