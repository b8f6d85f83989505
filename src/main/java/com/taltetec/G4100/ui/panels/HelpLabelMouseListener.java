/*
 * Mouse listener for a HelpLabel tied to a field: a left double click opens the field's tooltip,
 * and a right click shows the label's help popup.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.dashboard.FieldTooltip;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HelpLabelMouseListener extends MouseAdapter {
   final HelpLabel owner;
   final Field item;
   HelpLabelMouseListener(HelpLabel _owner, Field _item) { owner = _owner; item = _item;}

   @Override
   public void mouseClicked(MouseEvent ev) {
      if (ev.getButton() == MouseEvent.BUTTON1 && ev.getClickCount() > 1) {
         FieldTooltip.showFieldTooltip(item, owner);
      }
      if (ev.getButton() == MouseEvent.BUTTON3)
         owner.helpPopup.showAt(owner.getLabel(), ev.getX(), ev.getY());
   }
}
