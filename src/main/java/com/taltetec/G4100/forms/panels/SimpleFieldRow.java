package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.data.settings.Setting;
import com.taltetec.G4100.app.forms.fields.BaseField;
import com.taltetec.G4100.app.forms.fields.HsbColorPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class SimpleFieldRow extends BasePanel
{
  public SimpleFieldRow(Setting setting)
  {
    labels.add(new HelpLabel(setting));
    controls.add(new HsbColorPanel(setting));
    components.add(((BaseField) controls.lastElement()).getComponent());
  }
}
