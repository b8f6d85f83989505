/*
 * Pairs a help label in the body font with a TextInputPanel. Both the label's help popup and the
 * input's context menu get an item that speaks the label text, a period and the field's plain
 * value. The one-argument constructor takes its font and sizes from ThemeManager.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.TextInputPanel;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Font;
import java.awt.event.ActionEvent;

public class ReadAddressPanel extends BasePanel {

    public ReadAddressPanel(FilterCondition column) {

        this(column, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public ReadAddressPanel(FilterCondition column, Font bodyFont, int borderWidth, int toolbarHeight) {

        labels.add(new HelpLabel(column));

        labels.lastElement().getLabel().setFont(bodyFont);

        controls.add(new TextInputPanel(column, bodyFont, borderWidth, toolbarHeight));

        components.add(controls.lastElement().getComponent());

        labels.lastElement().helpPopup.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    // The lambda reads labels and controls when the item is clicked, not when it
                    // is built, so it speaks the current value; each vector holds one element, so
                    // lastElement is the one added above.
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));

        ((TextInputPanel)controls.lastElement()).input.contextMenu.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));
    }
}
