/*
 * Recomputes the running digit totals of the shown levels after each key in one digit field, and
 * undoes that field's entry when the sum passes 15. Rows whose text is not a number add nothing
 * and keep their previous total label.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;

class RowTotalKeyListener extends KeyAdapter {
   final int rowIndex;
   final DigitLevelsPanel panel;

   RowTotalKeyListener(DigitLevelsPanel panel, int rowIndex) {
      this.panel = panel;
      this.rowIndex = rowIndex;
   }

   @Override
   public void keyReleased(KeyEvent e) {
      int count = 0;

      try {
         count = Integer.parseInt(this.panel.levelCountField.getText5());
      } catch (Exception exception) {
      }

      int total = 0;

      for(int row = 0; row < count; ++row) {
         try {
            total += Integer.parseInt(((TextFieldPanel)this.panel.digitFields.elementAt(row)).getText5());
            ((HelpLabel)this.panel.totalFields.elementAt(row)).setText3(String.valueOf(total));
         } catch (Exception exception) {
         }
      }

      // The digits of all levels together may not exceed 15
      if (total > 15) {
         ((TextFieldPanel)this.panel.digitFields.elementAt(this.rowIndex)).clear();
         ((HelpLabel)this.panel.totalFields.elementAt(this.rowIndex)).clearText();
         Dialogs.showError(Messages.get("enTotalNoSePuedenSuperarLos15Digitos"));
      }

   }
}
