/*
 * Builds a row like the call row: a help label, a TranslatableTextField and a button bar holding
 * the field's component, plus a speak item in the label's help popup and in the text field's
 * context menu. The image button that sends a message is added to the bar only when
 * RolePermissions.permission21 is true at construction time, so changing that flag later does not
 * affect rows that are already built.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.roles.RolePermissions;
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

public class SmsPanel extends BasePanel {

    public SmsPanel(FilterCondition column) {

        this(column, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public SmsPanel(FilterCondition column, Font bodyFont, int borderWidth, int toolbarHeight) {

        labels.add(new HelpLabel(column));

        labels.lastElement().getLabel().setFont(bodyFont);

        TranslatableTextField textField = new TranslatableTextField(column, bodyFont, borderWidth, toolbarHeight);

        controls.add(textField);

        ButtonBarPanel buttonBarPanel = new ButtonBarPanel();

        buttonBarPanel.add(controls.lastElement().getComponent());

        if (RolePermissions.permission21) {

            ImageButton smsButton = new ImageButton("sms.png", toolbarHeight - 4);

            smsButton.setBorderWidth(1);

            smsButton.setTooltip(Messages.get("enviarSMS"));

            smsButton.addActionListener3((ActionEvent e) -> {

                // A message is sent only when the raw value is non-empty. The check does not trim,
                // so a value made only of spaces counts as non-empty, and the whole value object,
                // not a number string, goes to MenuActions.sendSmsTo.
                if (textField.getValue2().getRawValue().length() > 0) MenuActions.sendSmsTo(textField.getValue2());
            });

            buttonBarPanel.add(smsButton);
        }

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
