/*
 * Forwards mouse motion on an interactive drawing canvas to its grid listener: a drag calls
 * moveCell and a plain move calls resizeCell, both with the pointer's component coordinates.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.ui.grid.GridListener;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class CanvasMotionAdapter extends MouseMotionAdapter {

    /**
     * Receives every motion event; the canvas reference is kept but not read here.
     */
    final GridListener controller;
    final DrawingCanvas canvas;


    CanvasMotionAdapter(DrawingCanvas canvas, GridListener controller) {
        super();
        this.canvas = canvas;
        this.controller = controller;
    }


    public void mouseDragged(MouseEvent e) {
        controller.moveCell(e.getX(), e.getY());
    }


    public void mouseMoved(MouseEvent e) {
        controller.resizeCell(e.getX(), e.getY());
    }
}
