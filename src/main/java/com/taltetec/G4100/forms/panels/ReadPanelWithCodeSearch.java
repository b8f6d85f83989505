/*
 * Builds a row around a CodeSearchPanel. The FilterCondition constructors set the label font and
 * add a speak item to the label's help popup and to the search field's context menu. The
 * AbstractListSetting constructor builds the label and control from the setting alone, with no
 * ThemeManager font and no speak items.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.AbstractListSetting;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Font;
import java.awt.event.ActionEvent;

public class ReadPanelWithCodeSearch extends BasePanel {

    public ReadPanelWithCodeSearch(FilterCondition column) {

        this(column, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public ReadPanelWithCodeSearch(FilterCondition column, Font bodyFont, int borderWidth, int toolbarHeight) {

        labels.add(new HelpLabel(column));

        labels.lastElement().getLabel().setFont(bodyFont);

        controls.add(new CodeSearchPanel(column, bodyFont, borderWidth, toolbarHeight));

        components.add(controls.lastElement().getComponent());

        labels.lastElement().helpPopup.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    // The spoken text is the label's getText3 result, then ". ", then the value's
                    // plain string, so a label "Code" with value "A1" is spoken as "Code. A1".
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));

        ((CodeSearchPanel)controls.lastElement()).searchField.contextMenu.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));
    }

    public ReadPanelWithCodeSearch(AbstractListSetting settings) {

        labels.add(new HelpLabel(settings));

        controls.add(new CodeSearchPanel(settings));

        components.add(controls.lastElement().getComponent());
    }
}
