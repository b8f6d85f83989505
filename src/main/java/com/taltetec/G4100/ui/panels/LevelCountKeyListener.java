/*
 * On each key release in the level count field, shows the first n level rows and hides the rest. n
 * is the field's number, or 0 if it does not parse, so clearing the field hides every row.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class LevelCountKeyListener extends KeyAdapter {
   final DigitLevelsPanel panel;

   LevelCountKeyListener(DigitLevelsPanel panel) {
      this.panel = panel;
   }

   @Override
   public void keyReleased(KeyEvent e) {
      int count = 0;

      try {
         count = Integer.parseInt(this.panel.levelCountField.getText5());
      } catch (Exception exception) {
      }

      for(int row = 0; row < 15; ++row) {
         ((TextFieldPanel)this.panel.digitFields.elementAt(row)).setVisible2(row < count);
         ((HelpLabel)this.panel.levelLabels.elementAt(row)).setVisible2(row < count);
         ((HelpLabel)this.panel.totalFields.elementAt(row)).setVisible2(row < count);
      }

   }
}
