/*
 * Paints the owning SketchCanvas's image at the top-left corner whenever Swing repaints this
 * panel.
 */
package com.taltetec.G4100.drawing;

import java.awt.Graphics;

import javax.swing.JPanel;

class CanvasPanel extends JPanel {
	
	final SketchCanvas canvas;
	
	CanvasPanel(SketchCanvas c) {
		super();
		this.canvas = c;
	}
		
	
	public void paintComponent(Graphics g) {
		g.drawImage(canvas.image, 0, 0, null);
	}
	
} // CanvasPanel
