/*
 * Builds a "desde … hasta" filter row from two FormattedField controls built from the same
 * condition. Both fields sit in one ButtonBarPanel, the only entry in components, with index 0 as
 * "desde".
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.FormattedField;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Editor de filtro por rango desde/hasta.
 */
public class SelectRangeFilter extends BasePanel {

    public SelectRangeFilter(FilterCondition condition) {

        //establecer el editor por defecto para el campo
        String label = condition.toLabel() + " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(condition.column, label));
        controls.add(new FormattedField(condition));
        controls.add(new FormattedField(condition));
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.firstElement().getComponent());
        label = " " + Messages.get("hasta").toLowerCase();
        buttons.addChild(new HelpLabel(condition.column, label));
        // Only two controls exist, so lastElement is the "hasta" field at index 1.
        buttons.addChild(controls.lastElement().getComponent());
        components.add(buttons);

    }

}
