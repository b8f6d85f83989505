/*
 * Builds a row with a labelled TranslatableTextField and a link button beside it in a
 * ButtonBarPanel. Clicking the button opens the typed text as a URL through DeviceUtils. The label
 * uses the reference font. Read-aloud items on the label popup and the field's context menu speak
 * the caption and the current value.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.Font;

public class LinkedTextRow extends BasePanel
{
  /**
   * Falls back to the theme body font, border width and toolbar height.
   */
  public LinkedTextRow(FilterCondition condition)
  {
    this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
  }

  public LinkedTextRow(FilterCondition condition, Font refFont, int w, int h)
  {
    labels.add(new HelpLabel(condition));
    labels.lastElement().getLabel().setFont(refFont);
    TranslatableTextField textField = new TranslatableTextField(condition, refFont, w, h);
    controls.add(textField);
    ButtonBarPanel buttonPanel = new ButtonBarPanel();
    buttonPanel.add(controls.lastElement().getComponent());
    // The button size is the row height minus 4, so 28 gives 24.
    ImageButton button = new ImageButton("enlace.png", h - 4);
    button.setBorderWidth(1);
    button.setTooltip(Messages.get("abrirURL"));
    button.addClickListener(e -> {	//Abrir la url introducida
      // The text is read when the button is clicked, and an empty field opens nothing.
      if(textField.getTextValue().getText().length() > 0) DeviceUtils.openUrl(textField.getTextValue().getText());
    });
    buttonPanel.add(button);
    components.add(buttonPanel);

    labels.lastElement().helpPopup.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      // Both menus get the same action. The cast below requires the field's component to be a
      // TextFieldPanel.
      SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
    }));

    ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
    }));
  }
}
