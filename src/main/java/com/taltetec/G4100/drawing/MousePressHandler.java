package com.taltetec.G4100.drawing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Starts a stroke on press by recording the point that MouseDragHandler extends from, and ends it
 * on release by clearing drawing and lastPoint.
 */
class MousePressHandler extends MouseAdapter {
	
	final SketchCanvas canvas;
	
	MousePressHandler(SketchCanvas c) {
		super();
		this.canvas = c;
	}
		
	
	public void mousePressed(MouseEvent e) {
		canvas.drawing = true;
		canvas.lastPoint = e.getPoint();
		// Draws a zero-length line so that a click without dragging still marks the image.
		canvas.graphics.drawLine(canvas.lastPoint.x,canvas.lastPoint.y,canvas.lastPoint.x,canvas.lastPoint.y);
		canvas.getComponent2().repaint();
	}

	public void mouseReleased(MouseEvent e) {
		canvas.drawing = false;
		canvas.lastPoint = null;
	}

} // MousePressHandler
