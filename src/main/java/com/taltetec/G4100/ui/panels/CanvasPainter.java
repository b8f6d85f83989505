package com.taltetec.G4100.ui.panels;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * The drawing surface of a DrawingCanvas: each paint draws the canvas's tiles at the component's
 * size.
 */
class CanvasPainter extends JPanel {

    final DrawingCanvas canvas;

    CanvasPainter(DrawingCanvas canvas) {
        super();
        this.canvas = canvas;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        canvas.paintFrame((Graphics2D) g);
    }
}
