/*
 * Builds a "desde … hasta" filter row from FormulaNumberField controls. Each constructor adds one
 * label to labels and its fields to controls. It then lays those fields out in one ButtonBarPanel,
 * which becomes the only entry in components. So controls index 0 is the "desde" field and index 1
 * is the "hasta" field.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.EmptyPageField;
import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Editor de filtro por rango desde/hasta.
 */
public class DateRangeFilter extends BasePanel {

    /**
     * When bound to a condition, the row gets a third control, an EmptyPageField, placed after the
     * "hasta" field in the same bar.
     */
    public DateRangeFilter(FilterCondition condition) {

        String label = condition.toLabel() + " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(condition.column, label));
        controls.add(new FormulaNumberField(condition));
        controls.add(new FormulaNumberField(condition));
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
     * The caller's text starts the label; for example "Importe" becomes "Importe desde" when the
     * "desde" message reads "Desde". Only two fields are created.
     */
    public DateRangeFilter(String label) {

        label += " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(label));
        controls.add(new FormulaNumberField());
        controls.add(new FormulaNumberField());
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.firstElement().getComponent());
        label = " " + Messages.get("hasta").toLowerCase() + " ";
        buttons.addChild(new HelpLabel(label));
        buttons.addChild(controls.elementAt(1).getComponent());
        components.add(buttons);

    }

}
