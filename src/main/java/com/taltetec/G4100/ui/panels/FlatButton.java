/*
 * Icon button drawn without a border or a filled background, so only its icon shows; the
 * two-argument constructor takes the theme's button colours.
 */
package com.taltetec.G4100.ui.panels;

import javax.swing.BorderFactory;

import com.taltetec.G4100.theme.ThemeColors;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Botón plano con imagen.
 */
public class FlatButton extends ImageButton {

    /** Nuevo botón */
    public FlatButton(String text, int imgSize, ThemeColors style) {
        super(text, imgSize, style);
        styleButton();
    }

    /** Nuevo botón */
    public FlatButton(String text, int iconSize) {
        this(text, iconSize, ThemeManager.buttonColors);
    }

    /**
     * Must run after the ImageButton constructor has created the JButton, which getButton returns.
     */
    private void styleButton() {
        setBorder2(BorderFactory.createEmptyBorder());
        getButton().setContentAreaFilled(false);
    }

}
