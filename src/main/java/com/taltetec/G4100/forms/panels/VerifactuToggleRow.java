/*
 * Builds a toggle row whose radio field and a description label sit together in one
 * ButtonBarPanel. The CampoFecha date field is created as a control but is not placed in the row.
 * The listener given to the radio field writes that date and the description caption.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.RadioField;
import com.taltetec.G4100.ui.field.VerifactuRadioField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

public class VerifactuToggleRow extends BasePanel
{
  public VerifactuToggleRow(FilterCondition fcToggle, FilterCondition fcFecha)
  {
  HelpLabel description = new HelpLabel("");
  labels.add(new HelpLabel(fcToggle));
  // The date field must be added first, because the listener reads and writes controls index 0,
  // and index 1 is the radio field.
  controls.add(new CampoFecha(fcFecha));
  controls.add(new VerifactuRadioField(fcToggle, new VerifactuToggleListener(this, description)));
  ButtonBarPanel buttonPanel = new ButtonBarPanel();
  buttonPanel.add(controls.get(1).getComponent());	//Buttons
  buttonPanel.add(description);
  components.add(buttonPanel);

  // controls.lastElement() is the radio field, so read-aloud speaks the toggle label's caption and
  // the radio value.
  labels.lastElement().helpPopup.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
    SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
  }));

  ((RadioField) controls.lastElement()).popupMenu.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
    SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
  }));
  }
}
