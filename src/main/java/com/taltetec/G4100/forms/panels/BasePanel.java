package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.util.Vector;

public abstract class BasePanel {

    /**
     * The getters hand out these same vectors, not copies, as raw vectors whose elements callers
     * cast.
     */
    Vector<HelpLabel> labels = new Vector<>(); Vector<ComponentPanel> components = new Vector<>(); Vector<BaseField> controls = new Vector<>();

    public Vector getLabels() { return labels; }

    public Vector getControls() { return controls; }

    public Vector getComponents() { return components; }

    /** Other name of getComponents: the reports switch a filter's panels on and off through it. */
    public Vector getPanels() { return components; }

    public Vector getButtons() { return components; }

    /** The controls, typed, for callers that read or set the first one's value directly. */
    public Vector<BaseField> getValue() { return controls; }

    /** Other name of getControls. */
    public Vector getFields() { return controls; }

    /** Other name of getControls. */
    public Vector getItems() { return controls; }


    /** Other name of getControls. */
    public Vector getEditors() { return controls; }

    /** Other name of getComponents. */
    public Vector getWidgets() { return components; }
}
