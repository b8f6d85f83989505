/*
 * Builds a "desde … hasta" filter row from DecimalEntryField controls in one ButtonBarPanel, which
 * is the only entry in components. The condition-bound constructor adds an EmptyPageField as a
 * third control after the "hasta" field. Controls index 0 is the "desde" value and index 1 the
 * "hasta" value.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.field.EmptyPageField;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Editor de filtro por rango desde/hasta.
 */
public class NumberRangeFilter extends BasePanel {

    public NumberRangeFilter(FilterCondition condition) {

        String label = condition.toLabel() + " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(condition.column, label));
        controls.add(new DecimalEntryField(condition));
        controls.add(new DecimalEntryField(condition));
        // Because this third control exists, the second field must be fetched with elementAt(1)
        // rather than lastElement.
        controls.add(new EmptyPageField(condition));
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.firstElement().getComponent());
        label = " " + Messages.get("hasta").toLowerCase() + " ";
        buttons.addChild(new HelpLabel(condition.column, label));
        buttons.addChild(controls.elementAt(1).getComponent());
        buttons.addChild(controls.elementAt(2).getComponent());
        components.add(buttons);

    }

    /**
     * Both fields are built from the caller's digits instead of a condition; the label becomes the
     * passed text plus " desde".
     */
    public NumberRangeFilter(String label, int digits) {

        label += " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(label));
        controls.add(new DecimalEntryField(digits));
        controls.add(new DecimalEntryField(digits));
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.firstElement().getComponent());
        label = " " + Messages.get("hasta").toLowerCase() + " ";
        buttons.addChild(new HelpLabel(label));
        buttons.addChild(controls.elementAt(1).getComponent());
        components.add(buttons);

    }

}
