/*
 * HelpLabel that uses ThemeManager.headingFont34, with setters for the label's colours.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;

public class ColoredLabel extends HelpLabel {
   public ColoredLabel(String first) {
      super(first);
      getLabel().setFont(ThemeManager.headingFont34);
   }
   public void setBackgroundColor(Color col) {
      // A JLabel is not opaque by default, so its background is painted only once opaque is set.
      getLabel().setBackground(col);
      getLabel().setOpaque(true);
   }
   public void setForegroundColor(Color col) {
      getLabel().setForeground(col);
   }
}
