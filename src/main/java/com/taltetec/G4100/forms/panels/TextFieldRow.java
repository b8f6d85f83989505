/*
 * Builds rows whose only control is a HelpableTextField, while a HelpLabel with a null caption
 * still fills the label slot. Only the filter-condition constructor adds read-aloud items. The
 * String and Setting constructors just place the field.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.HelpableTextField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Font;

public class TextFieldRow extends BasePanel
{
  public TextFieldRow(FilterCondition fc)
  {
    this(fc, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
  }

  public TextFieldRow(FilterCondition fc, Font refFont, int w, int h)
  {
    //Sin label
    labels.add(new HelpLabel((String) null));
    controls.add(new HelpableTextField(fc, refFont, w, h));
    components.add(controls.lastElement().getComponent());

    // One item goes on the label's help popup and one on the HelpableTextField's own popupMenu.
    labels.lastElement().helpPopup.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      // With no label caption to read, the spoken text takes the check box text of the control's
      // component, which must be a CheckBoxPanel, followed by the value as plain text.
      SpeechUtil.speak(((CheckBoxPanel) controls.lastElement().getComponent()).getCheckBox().getText() + ". " + controls.lastElement().getValue().toPlainString());
    }));

    ((HelpableTextField) controls.lastElement()).popupMenu.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      SpeechUtil.speak(((CheckBoxPanel) controls.lastElement().getComponent()).getCheckBox().getText() + ". " + controls.lastElement().getValue().toPlainString());
    }));
  }

  public TextFieldRow(String text)
  {
    //Sin label
    labels.add(new HelpLabel((String) null));
    controls.add(new HelpableTextField(text));
    components.add(controls.lastElement().getComponent());
  }

  public TextFieldRow(Setting setting)
  {
    //Sin label
    labels.add(new HelpLabel((String) null));
    controls.add(new HelpableTextField(setting));
    components.add(controls.lastElement().getComponent());
  }
}
