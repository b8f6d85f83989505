/*
 * Builds a form row for a phone-style field: a help label for the condition, a
 * TranslatableTextField, and a button bar that holds the field's component plus an image button
 * that starts a call with the field's phone number. The label's help popup and the text field's
 * context menu each get one extra item that speaks the label text, a period and the field's plain
 * value through SpeechUtil. The one-argument constructor takes its font and sizes from
 * ThemeManager's static settings.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;

public class CallPanel extends BasePanel {

    public CallPanel(FilterCondition column) {

        this(column, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public CallPanel(FilterCondition column, Font bodyFont, int borderWidth, int toolbarHeight) {

        labels.add(new HelpLabel(column));

        labels.lastElement().getLabel().setFont(bodyFont);

        TranslatableTextField textField = new TranslatableTextField(column, bodyFont, borderWidth, toolbarHeight);

        controls.add(textField);

        ButtonBarPanel buttonBarPanel = new ButtonBarPanel();

        buttonBarPanel.add(controls.lastElement().getComponent());

        // The icon is sized to the toolbar height less 4, so a toolbarHeight of 24 gives a
        // 20-pixel button that fits inside the bar.
        ImageButton callButton = new ImageButton("llamar.png", toolbarHeight - 4);

        callButton.setBorderWidth(1);

        callButton.setTooltip(Messages.get("llamada"));

        callButton.addActionListener3((ActionEvent e) -> {

            // A call is placed only when the raw value is non-blank after trimming, and the phone
            // number handed to MenuActions is trimmed as well.
            if (textField.getValue2().getRawValue().trim().length() > 0) MenuActions.placeSkypeCall(textField.getValue2().getPhoneNumber().trim());
        });

        buttonBarPanel.add(callButton);

        components.add(buttonBarPanel);

        labels.lastElement().helpPopup.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));

        ((TextFieldPanel)controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));
    }
}
