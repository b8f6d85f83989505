/*
 * Builds a row around a RecordSearchPanel tied to an optional RecordFormController, and adds a
 * speak item to the label's help popup and to the search box's context menu. Unlike the other
 * condition-based panels here, it sets no label font and takes no sizes from ThemeManager.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.ui.field.RecordSearchPanel;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.event.ActionEvent;

public class ReadPanelWithProfile extends BasePanel {

    public ReadPanelWithProfile(FilterCondition column) {

        // The one-argument form passes a null controller straight on to RecordSearchPanel.
        this(column, null);
    }

    public ReadPanelWithProfile(FilterCondition column, RecordFormController controller) {

        labels.add(new HelpLabel(column));

        // The controller, possibly null, is handed only to the RecordSearchPanel; this class keeps
        // no reference to it.
        controls.add(new RecordSearchPanel(column, controller));

        components.add(controls.lastElement().getComponent());

        labels.lastElement().helpPopup.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));

        ((RecordSearchPanel)controls.lastElement()).searchBox.contextMenu.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));
    }
}
