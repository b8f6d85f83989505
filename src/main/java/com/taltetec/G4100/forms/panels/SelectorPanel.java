/*
 * Pairs a help label in the body font with an ImagePanel that receives the condition and the image
 * DataSource, and makes the image panel's component this row's only component.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.support.callbacks.DataSource;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.ImagePanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.Font;

public class SelectorPanel extends BasePanel {

    public SelectorPanel(FilterCondition column, DataSource imageDataSource) {

        // The defaults come from ThemeManager's static body font, border width and toolbar height.
        this(column, imageDataSource, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public SelectorPanel(FilterCondition column, DataSource imageDataSource, Font bodyFont, int borderWidth, int toolbarHeight) {

        labels.add(new HelpLabel(column));

        labels.lastElement().getLabel().setFont(bodyFont);

        controls.add(new ImagePanel(column, imageDataSource));

         components.add(controls.lastElement().getComponent());
    }
}
