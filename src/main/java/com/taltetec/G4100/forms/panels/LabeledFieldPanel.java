/*
 * Builds a form row from a label and an `EditableCell`. The two short constructors delegate to the
 * full one, filling in theme metrics, no edit lock and no owner menu. The full constructor appends
 * one label, control and component to the `BasePanel` vectors and adds "leer" items that speak the
 * last label and last value when clicked. The `Setting` constructor instead wraps the cell's inner
 * component in a watermarked panel, adds the setting's extra information as a label when it is
 * present, and adds no speech items.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.EditableCell;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Font;

/**
 * Form row with a label and an editable cell; both offer a "leer" menu item that reads the value aloud.
 */
public class LabeledFieldPanel extends BasePanel {

    public LabeledFieldPanel(FilterCondition condition) {

        // Defaults to no edit lock and a null owner menu.
        this(condition, false, null);
    }

    public LabeledFieldPanel(FilterCondition condition, boolean lockEditable, ContextMenu ownerMenu) {

        this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, lockEditable, ownerMenu);
    }

    public LabeledFieldPanel(FilterCondition condition, Font font, int borderWidth, int borderHeight, boolean lockEditable, ContextMenu ownerMenu) {

        labels.add(new HelpLabel(condition));
        labels.lastElement().getLabel().setFont(font);
        // `lockEditable` and `ownerMenu` are passed straight to the cell; the row itself does
        // nothing else with them.
        controls.add(new EditableCell(condition, font, borderWidth, borderHeight, lockEditable, ownerMenu));
        components.add(controls.lastElement().getComponent());
        labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
        }));

        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
        }));
    }

    public LabeledFieldPanel(Setting condition) {

        // Labels
        labels.add(new HelpLabel(condition));

        // Controls
        controls.add(new EditableCell(condition));

        // Components
        components.add(new WatermarkedPanel());
        // The watermarked panel holds the component returned by `getComponent2()` of the cell's
        // component, rather than the cell's component itself.
        components.lastElement().setComponent(controls.lastElement().getComponent().getComponent2());

        String extraInfo = condition.getExtraInfo();

        // A label is appended only when the setting returns non-null extra information.
        if (extraInfo != null)
            components.lastElement().addChild(new HelpLabel(extraInfo));
    }
}
