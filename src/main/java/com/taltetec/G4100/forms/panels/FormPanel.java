/*
 * Builds a form row around a TranslatorField, whose component is wrapped in a ScrollPanel. When a
 * toolbar is requested, a ToolBarPanel built with 1 goes to the left of the scroll panel inside a
 * GridBagLayout panel and is exposed through the public toolBar field so callers can fill it;
 * otherwise toolBar stays null. The condition-based constructors also add a speak item to the
 * label's help popup and to the text area's context menu. The Setting constructor adds neither and
 * shows the field's component without a scroll panel.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.TranslatorField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextAreaPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

public class FormPanel extends BasePanel  {

    /**
     * Null unless a constructor ran with mustHaveToolBar true, so callers must check it before
     * adding buttons.
     */
    public ToolBarPanel toolBar = null;

    public FormPanel(FilterCondition column) {

        this(column, false);
    }

    public FormPanel(FilterCondition column, boolean mustHaveToolBar) {

        // The shorter constructors use ThemeManager.bodyFont for both the body font and the title
        // font.
        this(column, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, ThemeManager.bodyFont, mustHaveToolBar);
    }

    public FormPanel(FilterCondition column, Font bodyFont, int borderWidth, int toolbarHeight, Font titleFont) {

        this(column, bodyFont, borderWidth, toolbarHeight, titleFont, false);
    }

    public FormPanel(FilterCondition column, Font bodyFont, int borderWidth, int toolbarHeight, Font titleFont, boolean mustHaveToolBar) {

        labels.add(new HelpLabel(column));

        labels.lastElement().getLabel().setFont(titleFont);

        controls.add(new TranslatorField(column, bodyFont, borderWidth, toolbarHeight));

        if (mustHaveToolBar) {

            toolBar = new ToolBarPanel(1);

            WatermarkedPanel panel = new WatermarkedPanel();

            panel.setLayout2(new GridBagLayout());

            // The toolbar column has x weight 0 and is anchored north, so it keeps its width and
            // stays at the top while the scroll panel in column 1 takes all the extra space.
            panel.addChild(toolBar, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.addChild(new ScrollPanel(controls.lastElement().getComponent()), new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            components.add(panel);

        } else {

            components.add(new ScrollPanel(controls.lastElement().getComponent()));
        }

        labels.lastElement().helpPopup.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));

        ((TextAreaPanel)controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null,
                Messages.get("leer"),
                (ActionEvent e) -> {
                    SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().toPlainString());
                }));
    }

    public FormPanel(Setting settings) {

        labels.add(new HelpLabel(settings));

        controls.add(new TranslatorField(settings));

        components.add(controls.lastElement().getComponent());
    }
}
