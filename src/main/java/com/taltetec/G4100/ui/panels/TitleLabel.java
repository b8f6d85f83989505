/*
 * HelpLabel in ThemeManager.headingFont18, which replaces the body font its superclass set.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.theme.ThemeManager;

public class TitleLabel extends HelpLabel {
   public TitleLabel(String first) {
      super(first);
      getLabel().setFont(ThemeManager.headingFont18);
   }
}
