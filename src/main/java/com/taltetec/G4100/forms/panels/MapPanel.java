/*
 * Builds a row around a CodeSearchPanel and places an image button in column 1 of that control's
 * own component. Clicking the button casts the control's current value to ReferenceValue and
 * passes its key to MenuActions.showPlainViewFor.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.datetime.ReferenceValue;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;

public class MapPanel extends BasePanel {

    public MapPanel(FilterCondition column) {

        this(column, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public MapPanel(FilterCondition column, Font bodyFont, int borderWidth, int toolbarHeight) {

        labels.add(new HelpLabel(column));

        labels.lastElement().getLabel().setFont(bodyFont);

        controls.add(new CodeSearchPanel(column, bodyFont, borderWidth, toolbarHeight));

        // The icon is sized to toolbarHeight minus 4, so a 28-pixel toolbar gives a 24-pixel
        // button.
        ImageButton mapButton = new ImageButton("mapa.png", toolbarHeight - 4);

        mapButton.setBorderWidth(1);

        mapButton.setTooltip(Messages.get("localizacion"));

        mapButton.addActionListener3((ActionEvent e) -> {

            // firstElement and lastElement are the same control here because only one is added; if
            // the value is not a ReferenceValue, the cast throws ClassCastException.
            MenuActions.showPlainViewFor(((ReferenceValue)controls.firstElement().getValue()).getKey());
        });

        // The button is added to the control's component before that component is registered as
        // this row's component, so the row already shows the button.
        controls.lastElement().getComponent().addChild(mapButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // fin mapButton

        components.add(controls.lastElement().getComponent());
    }
}
