/*
 * Builds a form row from a label and a `FormulaNumberField`, appending one entry each to the
 * `BasePanel` label, control and component vectors. For a filter condition, both "leer" items
 * speak the last label and last control when clicked. A `Setting` row is built without them.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Font;

/**
 * Form row with a label and a formula number field; both offer a "leer" menu item that reads the value aloud.
 */
public class FontFieldPanel extends BasePanel {

    public FontFieldPanel(FilterCondition condition) {

        // Uses the theme's body font, border width and toolbar height.
        this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public FontFieldPanel(FilterCondition condition, Font font, int borderWidth, int borderHeight) {

        labels.add(new HelpLabel(condition));
        // The same font goes to the label and to the field, so the row renders in one font.
        labels.lastElement().getLabel().setFont(font);
        controls.add(new FormulaNumberField(condition, font, borderWidth, borderHeight));
        components.add(controls.lastElement().getComponent());
        // The item reads `lastElement()` at click time, not when it is created.
        labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
        }));

        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
        }));
    }

    /**
     * Adds no speech items.
     */
    public FontFieldPanel(Setting condition) {

        // Labels
        labels.add(new HelpLabel(condition));

        // Controls
        controls.add(new FormulaNumberField(condition));

        // Components
        components.add(controls.lastElement().getComponent());
    }
}
