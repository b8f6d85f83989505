/*
 * Builds a row holding only an image button with a tooltip and a click listener. A single-space
 * HelpLabel fills the label slot, and no control is added.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;

import java.awt.event.ActionListener;

/** Crea un panel con solo un botón, sin campos
 */

public class ButtonRow extends BasePanel
{
  public ButtonRow(String name, int factor, String text, ActionListener actionListener)
  {
    ImageButton button = new ImageButton(name, factor);
    button.setTooltip(text);
    button.addClickListener(actionListener);
    labels.add(new HelpLabel(" "));
    components.add(button);
  }
}
