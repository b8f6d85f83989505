/*
 * Pans a drawing canvas by adding the pointer's movement since the last drag event to its offsets,
 * then refreshes it.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PanMouseAdapter extends MouseAdapter {

    final DrawingCanvas canvas;


    PanMouseAdapter(DrawingCanvas canvas) {
        super();
        this.canvas = canvas;
    }


    public void mouseDragged(MouseEvent e) {
        // Moving from 50 to 60 adds 10, and the start is then updated so each event applies only
        // its own step.
        canvas.offsetX -= canvas.dragStartX - e.getX();
        canvas.offsetY -= canvas.dragStartY - e.getY();
        canvas.dragStartX = e.getX();
        canvas.dragStartY = e.getY();
        canvas.getComponent().updateUI();
    }
}
