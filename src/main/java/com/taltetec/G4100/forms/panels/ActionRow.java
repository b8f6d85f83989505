/*
 * Builds a form row pairing a HelpLabel with a TranslatableTextField, adding to the labels,
 * controls and components lists inherited from BasePanel. The filter-condition constructors chain
 * to the seven-argument one, which sets the label font and can wrap the field with an add-record
 * button. That constructor also attaches a read-aloud item to both the label's help popup and the
 * field's context menu. The String and Setting constructors build only the label and field, with
 * no button or read-aloud items.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.Font;

public class ActionRow extends BasePanel
{
  public ActionRow(String text, int w)
  {
    labels.add(new HelpLabel(text));
    controls.add(new TranslatableTextField(w));
    components.add(controls.lastElement().getComponent());
  }

  /**
   * Width in characters is the column's maximum length capped at 80, so a column of 200 gives 80
   * and one of 30 gives 30.
   */
  public ActionRow(FilterCondition fc)
  {
    this(fc, Math.min(fc.column.getMaxLength(), 80));
  }

  public ActionRow(FilterCondition fc, int horCaracteres)
  {
    this(fc, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, horCaracteres);
  }

  public ActionRow(FilterCondition fc, Font refFont, int w, int h, Font labelFont)
  {
    this(fc, refFont, w, h, Math.min(fc.column.getMaxLength(), 80), labelFont, null);
  }

  public ActionRow(FilterCondition fc, Font refFont, int w, int h, Font labelFont, PointHandler anadirRegistro)
  {
    this(fc, refFont, w, h, Math.min(fc.column.getMaxLength(), 80), labelFont, anadirRegistro);
  }

  public ActionRow(FilterCondition fc, Font refFont, int w, int h, int horCaracteres)
  {
    this(fc, refFont, w, h, horCaracteres, refFont, null);
  }

  public ActionRow(FilterCondition fc, Font refFont, int w, int h, int horCaracteres, Font labelFont, PointHandler anadirRegistro)
  {
    labels.add(new HelpLabel(fc));
    labels.lastElement().getLabel().setFont(labelFont);
    controls.add(new TranslatableTextField(fc, refFont, w, h, horCaracteres));
    // A null anadirRegistro gives the bare field. Any other handler adds a button that calls it
    // with the filter condition and a null point.
    if(anadirRegistro != null)
    {
      // The button is 4 smaller than the row height, so a height of 28 gives a 24 button.
      ImageButton newButton = new ImageButton("nuevo.png", h - 4);
      newButton.addClickListener(e -> {
        anadirRegistro.handle(fc, null);
      });
      ButtonBarPanel actionPanel = new ButtonBarPanel();
      actionPanel.add(controls.lastElement().getComponent());
      actionPanel.add(newButton);
      // In this branch the row component is the bar, while the controls entry is still the text
      // field itself.
      components.add(actionPanel);
    }
    else components.add(controls.lastElement().getComponent());

    labels.lastElement().helpPopup.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      // labels and controls are looked up when the item is clicked, so the spoken text is the last
      // label's caption and the last control's value at that moment.
      SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
    }));

    ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.addItem(new ActionMenuItem(null, Messages.get("leer"), e -> {
      SpeechUtil.speak(labels.lastElement().getCaption() + ". " + controls.lastElement().getValue().toPlainString());
    }));
  }

  public ActionRow(Setting setting)
  {
    labels.add(new HelpLabel(setting));
    controls.add(new TranslatableTextField(setting));
    components.add(controls.lastElement().getComponent());
  }

  /**
   * Re-adds key handlers on the first control only, which every constructor here sets to a
   * TranslatableTextField.
   */
  public void reset()
  {
    ((TranslatableTextField) controls.get(0)).addKeyHandlers();
  }
}
