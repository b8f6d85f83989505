package com.taltetec.G4100.forms.panels;

import java.util.Vector;

public abstract class BasePanel {

    /**
     * The getters hand out these same vectors, not copies. Elements are untyped and are cast when
     * read.
     */
    Vector labels = new Vector(), components = new Vector(), controls = new Vector();

    public Vector getLabels() { return labels; }

    public Vector getControls() { return controls; }

    public Vector getComponents() { return components; }
}
