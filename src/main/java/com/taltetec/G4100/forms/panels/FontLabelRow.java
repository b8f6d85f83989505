/*
 * Builds a row that pairs a filter condition's HelpLabel, drawn in the given font, with a
 * TableFieldEditor whose component fills the row.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.field.TableFieldEditor;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Font;

public class FontLabelRow extends BasePanel
{
  public FontLabelRow(final FilterCondition fc, Font f)
  {
    labels.add(new HelpLabel(fc));
    labels.lastElement().getLabel().setFont(f);
    controls.add(new TableFieldEditor(fc));
    components.add(controls.lastElement().getComponent());
  }
}
