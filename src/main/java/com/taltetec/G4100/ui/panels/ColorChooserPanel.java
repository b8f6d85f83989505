/*
 * Holds one color chooser for the whole program. The instance is created eagerly and the
 * constructor is private, so every caller of getInstance reads and sets the same selected color
 * through getColor2 and setColor2.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JComponent;

public class ColorChooserPanel extends ComponentPanel {
    private static ColorChooserPanel instance = new ColorChooserPanel();

    private ColorChooserPanel() {
        setComponent(new JColorChooser());
    }

    public static ColorChooserPanel getInstance() {
        return instance;
    }

    public JColorChooser colorChooser() {
        return (JColorChooser) super.getComponent2();
    }

    public Color getColor2() {
        return colorChooser().getColor();
    }

    public void setColor2(Color color) {
        colorChooser().setColor(color);
    }

    @Override
    public JComponent getComponent2() {
        return colorChooser();
    }
}
