/*
 * Builds a rounded button whose custom painter and rounded border share one corner radius, in
 * light grey with brand-coloured text; a hover listener swaps the two colours.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;

import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Botón redondeado.
 */
public class RoundButton extends ComponentPanel {
    
    /** Nuevo botón redondeado */
    public RoundButton(String text) {
        final int BORDER_SIZE = 15;
        // Passed to both the painter and the border, so the filled shape and its outline have
        // matching corners.
        final int RADIUS = 10;
        setComponent(new RoundButtonPainter(this, text, RADIUS));
        getButton().setFont(ThemeManager.bodyFont.deriveFont(16f));
        getButton().setBackground(Color.lightGray);
        getButton().setForeground(ThemeManager.brandColor);
        getButton().setBorder(new RoundedBorder(Color.lightGray, BORDER_SIZE, 1, RADIUS));
        // Not opaque, so Swing paints what lies behind the corners that the painter leaves
        // unfilled.
        getButton().setOpaque(false);
        getButton().setFocusPainted(false);
        // Kept out of the focus cycle, so a click does not take focus and no focus ring is drawn.
        getButton().setFocusable(false);
        getButton().addMouseListener(new RoundButtonHoverListener(this));
    }

    /** Obtiene el botón */
    public JButton getButton() { return (JButton) super.getComponent2(); }
    
    /** Agrega una acción al botón */
    public void addActionListener6(ActionListener al) { getButton().addActionListener(al); }
    
    /** Agrega un listener al ratón */
    @Override public void addMouseListener2(MouseListener listener) { getButton().addMouseListener(listener); }
    
    /** Devuelve el botón principal del panel */
    @Override public JComponent getComponent2() { return getButton(); }
}
