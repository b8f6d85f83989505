/*
 * Builds a row pairing a HelpLabel with a ListTextField, from either a Setting or a filter
 * condition. Both constructors take the same steps: add the label, add the control, and place the
 * control's component. Each then attaches a read-aloud item to the label's help popup and to the
 * field's context menu. Each item speaks the label caption, a period and the control's value as
 * plain text.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.ListTextField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

public class ReadableRow extends BasePanel
{
  public ReadableRow(Setting setting)
  {
    labels.add(new HelpLabel(setting));
    controls.add(new ListTextField(setting));
    // The context-menu step below casts this component to TextFieldPanel, so ListTextField must
    // supply one.
    components.add(controls.lastElement().getComponent());

    labels.lastElement().helpPopup.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
    }));

    ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
    }));
  }

  public ReadableRow(FilterCondition fc)
  {
    labels.add(new HelpLabel(fc));
    controls.add(new ListTextField(fc));
    components.add(controls.lastElement().getComponent());

    labels.lastElement().helpPopup.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
    }));

    ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
    }));
  }
}
