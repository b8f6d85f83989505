/*
 * Fills a w by h area with dark grey and, once ImageResizer.resultImage is set, draws that image's
 * top-left w by h pixels at 1:1, so any larger part is cut off.
 */
package com.taltetec.G4100.resize;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

class ScaledImagePanel extends JPanel {
	
	final int width;
	final int height;
	
	ScaledImagePanel(int w, int h) {
		super();
		width=w; height=h;
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, width, height);
		
		if(ImageResizer.resultImage!=null) {
			g.drawImage(ImageResizer.resultImage, 0, 0, width, height, 0, 0, width, height, null);
		}
	}
}
