/*
 * While a press is active, draws a segment from the last point to the drag position, advances
 * lastPoint and repaints, so successive drags join into one stroke.
 */
package com.taltetec.G4100.drawing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseDragHandler extends MouseAdapter {
	
	final SketchCanvas canvas;
	
	MouseDragHandler(SketchCanvas c) {
		super();
		this.canvas = c;
	}
		
	
  public void mouseDragged(MouseEvent e) {
    if( canvas.drawing ) {
      canvas.graphics.drawLine(canvas.lastPoint.x,canvas.lastPoint.y,e.getX(),e.getY());
      canvas.lastPoint = e.getPoint();
      canvas.getComponent2().repaint();
    }
  }
  
} // MouseDragHandler
