/*
 * Builds a row that pairs a Setting's HelpLabel with an HsbColorPanel control and places the
 * panel's component in the row.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.field.HsbColorPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class SimpleFieldRow extends BasePanel
{
  public SimpleFieldRow(Setting setting)
  {
    labels.add(new HelpLabel(setting));
    controls.add(new HsbColorPanel(setting));
    components.add(controls.lastElement().getComponent());
  }
}
