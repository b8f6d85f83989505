/*
 * A panel that, when asked to take focus, commits the first element of the actions vector, which
 * must be a non-empty vector holding a DecimalEntryField.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.util.Vector;

class CommitFirstAction extends WatermarkedPanel
{
   final Vector actions;
   final ReceivablesPage panel;

   CommitFirstAction(ReceivablesPage panel, Vector actions)
   {
      this.panel = panel;
      this.actions = actions;
   }

   @Override
   public void focus()
   {
      ((DecimalEntryField)actions.firstElement()).commit();
   }
}
