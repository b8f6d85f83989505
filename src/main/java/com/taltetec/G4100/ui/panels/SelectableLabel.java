/*
 * Label panel that keeps a hidden value apart from the text it shows, with a FileLabelMouseAdapter
 * on its label and a way to pin its size.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.TextValue;

import java.awt.Dimension;

import javax.swing.JLabel;

public class SelectableLabel extends ComponentPanel {
   String value = null, displayText = "";

   public SelectableLabel() {
      setComponent(new JLabel());
      getComponent2().addMouseListener(new FileLabelMouseAdapter(this));
   }

   public void setValue(TextValue val) {
      // A null TextValue clears the value and leaves the shown text unchanged.
      if (val == null)
         value = null;
      else
         value = val.getText();
   }

   public void setDisplayValue(TextValue val) {
      // Null shows an empty label but stores displayText as null.
      if (val == null) {
         ((JLabel)getComponent2()).setText("");
         displayText = null;
      } else {
         ((JLabel)getComponent2()).setText(val.getText());
         displayText = val.getText();
      }
   }

   public void setFixedSize(int width, int height) {
      // Preferred, minimum, maximum and current size are all set alike, so layout managers keep
      // the label at this size.
      getComponent2().setPreferredSize(new Dimension(width, height));
      getComponent2().setMinimumSize(new Dimension(width, height));
      getComponent2().setMaximumSize(new Dimension(width, height));
      getComponent2().setSize(new Dimension(width, height));
   }

}
