/*
 * Pairs a help label for the condition, set in the body font, with a ChoicePanel whose own
 * component is this row's only component; the one-argument constructor uses ThemeManager.bodyFont.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.ChoicePanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Font;

public class FontPanel extends BasePanel {

    public FontPanel(FilterCondition column) {

        this(column, ThemeManager.bodyFont);
    }

    public FontPanel(FilterCondition column, Font bodyFont) {

        labels.add(new HelpLabel(column));

        labels.lastElement().getLabel().setFont(bodyFont);

        controls.add(new ChoicePanel(column));

        components.add(controls.lastElement().getComponent());
    }
}
