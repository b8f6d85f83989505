package com.taltetec.G4100.ui.panels;

import java.awt.FlowLayout;

public class ButtonBarPanel extends WatermarkedPanel {
    public ButtonBarPanel() {
        super();
        // Left-aligned flow with zero gaps, so children sit flush side by side.
        setLayout2(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }

    /** Takes every child off the bar. */
    public void removeAllComponents() {
        getPanel().removeAll();
    }

    /** The Swing panel the bar's children are added to. */
    public javax.swing.JPanel getInnerPanel() {
        return getPanel();
    }
}
