/*
 * Builds a "desde … hasta" filter row from two IntegerField controls in one ButtonBarPanel, which
 * is the only entry in components. One constructor binds both fields to a condition; the other
 * sizes them from a digit count and a plain label. Controls index 0 is "desde" and index 1 is
 * "hasta".
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Editor de filtro por rango desde/hasta.
 */
public class ValueRangeFilter extends BasePanel {

    public ValueRangeFilter(FilterCondition condition) {

        // The label is the condition's label plus the lowercased "desde" message; for example
        // "Año" becomes "Año desde" when that message reads "Desde".
        String label = condition.toLabel() + " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(condition.column, label));
        controls.add(new IntegerField(condition));
        controls.add(new IntegerField(condition));
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.firstElement().getComponent());
        label = " " + Messages.get("hasta").toLowerCase() + " ";
        buttons.addChild(new HelpLabel(condition.column, label));
        buttons.addChild(controls.lastElement().getComponent());
        components.add(buttons);

    }

    /**
     * Both fields are built with the same digits value, and the label is the caller's text instead
     * of a condition.
     */
    public ValueRangeFilter(String label, int digits) {

        label += " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(label));
        controls.add(new IntegerField(digits));
        controls.add(new IntegerField(digits));
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.firstElement().getComponent());
        label = " " + Messages.get("hasta").toLowerCase() + " ";
        buttons.addChild(new HelpLabel(label));
        // With two controls, lastElement is the "hasta" field.
        buttons.addChild(controls.lastElement().getComponent());
        components.add(buttons);

    }

}
