package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.DateInputPanel;
import com.taltetec.G4100.ui.field.DatePresetPanel;
import com.taltetec.G4100.ui.field.NoDateField;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.util.Vector;

/**
 * Editor de filtro por rango desde/hasta.
 */
public class OptionRangeFilter extends BasePanel {

    /**
     * Controls are held in this order: 0 is "desde", 1 is "hasta", 2 a NoDateField. The bar shows
     * them in that order.
     */
    public OptionRangeFilter(FilterCondition condition) {

        String label = condition.toLabel() + " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(condition.column, label));
        controls.add(new DatePresetPanel(condition));
        // Only the "hasta" preset panel gets the extra true argument.
        controls.add(new DatePresetPanel(condition, true));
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
     * This variant has no condition. It uses plain DateInputPanels instead of DatePresetPanels and
     * adds no NoDateField.
     */
    public OptionRangeFilter(String label) {

        label += " " + Messages.get("desde").toLowerCase();
        labels.add(new HelpLabel(label));
        controls.add(new DateInputPanel());
        controls.add(new DateInputPanel());
        ButtonBarPanel buttons = new ButtonBarPanel();
        buttons.addChild(controls.firstElement().getComponent());
        label = " " + Messages.get("hasta").toLowerCase() + " ";
        buttons.addChild(new HelpLabel(label));
        buttons.addChild(controls.elementAt(1).getComponent());
        components.add(buttons);

    }

    /** The two date fields, "desde" first: other name of getControls. */
    public Vector getOptions() {
        return getControls();
    }

    /**
     * The "desde" half of the range as one widget (its label and date field), for forms that lay
     * the two halves out apart. The field moves out of the combined bar into this one.
     */
    public Vector getStartComponents() {
        ButtonBarPanel start = new ButtonBarPanel();
        start.addChild(labels.firstElement());
        start.addChild(controls.firstElement().getComponent());
        Vector result = new Vector();
        result.add(start);
        return result;
    }

    /** The "hasta" half of the range as one widget, as getStartComponents. */
    public Vector getEndComponents() {
        ButtonBarPanel end = new ButtonBarPanel();
        end.addChild(new HelpLabel(" " + Messages.get("hasta").toLowerCase() + " "));
        end.addChild(controls.elementAt(1).getComponent());
        Vector result = new Vector();
        result.add(end);
        return result;
    }
}
