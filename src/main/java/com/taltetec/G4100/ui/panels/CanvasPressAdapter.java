/*
 * Forwards presses and releases on an interactive drawing canvas to its grid listener. A press
 * calls setCellValue with the button and the Ctrl state, and a release calls selectCell with the
 * release point.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.ui.grid.GridListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CanvasPressAdapter extends MouseAdapter {

    final GridListener controller;
    final DrawingCanvas canvas;


    CanvasPressAdapter(DrawingCanvas canvas, GridListener controller) {
        super();
        this.canvas = canvas;
        this.controller = controller;
    }


    /**
     * Passes the button number and Ctrl state so the listener can tell kinds of click apart at the
     * same position.
     */
    public void mousePressed(MouseEvent e) {
        controller.setCellValue(e.getButton(), e.getX(), e.getY(), e.isControlDown());
    }


    public void mouseReleased(java.awt.event.MouseEvent e) {
        controller.selectCell(e.getX(), e.getY());
    }
}
