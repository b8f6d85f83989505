/*
 * Builds a row pairing a filter condition's HelpLabel with a NumberEditor. The one-argument
 * constructor supplies the theme body font, border width and toolbar height, and the label takes
 * the same font as the editor.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.NumberEditor;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Font;

public class StyledRow extends BasePanel
{
  public StyledRow(FilterCondition fc)
  {
    this(fc, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
  }

  public StyledRow(FilterCondition fc, Font refFont, int w, int h)
  {
    labels.add(new HelpLabel(fc));
    labels.lastElement().getLabel().setFont(refFont);

    controls.add(new NumberEditor(fc, refFont, w, h));
    components.add(controls.lastElement().getComponent());
  }
}
