/*
 * Builds a "desde … hasta" filter row from two ShortcutDatePanel controls, laid out in one
 * ButtonBarPanel that is the only entry in components. The condition-bound constructor adds a
 * NoDateField as a third control after the "hasta" field. Controls index 0 is always the "desde"
 * field and index 1 the "hasta" field.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.NoDateField;
import com.taltetec.G4100.ui.field.ShortcutDatePanel;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

/**
 * Editor de filtro por rango desde/hasta.
 */
public class ListRangeFilter extends BasePanel {

    public ListRangeFilter(FilterCondition condition) {

        String label = condition.toLabel() + " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(condition.column, label));
        // Both panels are built from the same condition. Only the order in which they are added
        // decides which one is "desde".
        controls.add(new ShortcutDatePanel(condition));
        controls.add(new ShortcutDatePanel(condition));
        controls.add(new NoDateField(condition));
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.firstElement().getComponent());
        label = " " + Messages.get("hasta").toLowerCase() + " ";
        buttons.addChild(new HelpLabel(condition.column, label));
        buttons.addChild(controls.elementAt(1).getComponent());
        buttons.addChild(controls.elementAt(2).getComponent());
        components.add(buttons);

    }

    /**
     * Without a condition, the passed text gets " desde" in lowercase appended, and no NoDateField
     * is added.
     */
    public ListRangeFilter(String label) {

        label += " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(label));
        controls.add(new ShortcutDatePanel());
        controls.add(new ShortcutDatePanel());
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.firstElement().getComponent());
        label = " " + Messages.get("hasta").toLowerCase() + " ";
        buttons.addChild(new HelpLabel(label));
        // With only two controls here, lastElement is the same field as elementAt(1).
        buttons.addChild(controls.lastElement().getComponent());
        components.add(buttons);

    }

}
