/*
 * Presents a filter condition as one check box, labelled from the "sinFecha" message, whose value
 * is a BooleanValue of the box state. Clearing unchecks it and reset only focuses it. Focus-lost
 * listeners go to the panel, while key listeners are not registered and no listeners of its own
 * are attached.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;

import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

public class NoDateField extends BaseField<CheckBoxPanel> {

    public NoDateField(FilterCondition field) {
        super(field, new CheckBoxPanel(Messages.get("sinFecha")));
    }

    @Override
    public void clear2() {
        getComponent().setChecked(false);
    }

    @Override
    public void setValue2(Value v) {
        // A BooleanValue sets the box to its content; any other value, even null, checks it.
        getComponent().setChecked(!(v instanceof BooleanValue) || ((BooleanValue) v).getBoolean());
    }

    @Override
    public Value getValue() {
        // Each call returns a new BooleanValue holding the box state at that moment.
        return new BooleanValue(getComponent().isChecked());
    }

    @Override
    public void reset() {
        getComponent().focus();
    }

    @Override
    public void addFocusListener2(FocusListener focusListener) {
        getComponent().addFocusLostListener(focusListener);
    }

    @Override
    public void addKeyListener2(KeyListener l) {

    }

    @Override
    public void attachListeners() {}

}
