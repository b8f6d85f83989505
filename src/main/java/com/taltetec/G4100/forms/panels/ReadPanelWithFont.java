/*
 * Builds a row around a RadioField. The FilterCondition constructors set the label font and put a
 * speak item in both the label's help popup and the RadioField's popupMenu. The
 * AbstractListSetting constructor adds only the label and the field.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.AbstractListSetting;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.RadioField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Font;
import java.awt.event.ActionEvent;

public class ReadPanelWithFont extends BasePanel {

    public ReadPanelWithFont(FilterCondition column) {

        this(column, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public ReadPanelWithFont(FilterCondition column, Font bodyFont, int borderWidth, int toolbarHeight) {

        labels.add(new HelpLabel(column));

        labels.lastElement().getLabel().setFont(bodyFont);

        // The RadioField's component becomes this row's component, while the field itself stays in
        // controls so callers can read its value.
        controls.add(new RadioField(column, bodyFont, borderWidth, toolbarHeight));

        components.add(controls.lastElement().getComponent());

        labels.lastElement().helpPopup.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));

        ((RadioField)controls.lastElement()).popupMenu.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));
    }

    public ReadPanelWithFont(AbstractListSetting settings) {

        labels.add(new HelpLabel(settings));

        controls.add(new RadioField(settings));

        components.add(controls.lastElement().getComponent());
    }
}
