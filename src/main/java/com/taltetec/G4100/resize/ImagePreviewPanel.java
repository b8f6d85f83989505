/*
 * Paints ImageResizer.sourceImage fitted into a fixed 400x400 dark grey area, then outlines
 * ImageResizer.previewRect in red.
 */
package com.taltetec.G4100.resize;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

class ImagePreviewPanel extends JPanel {
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, 400, 400);
		
		float width = ImageResizer.sourceImage.getWidth(null);
		float height = ImageResizer.sourceImage.getHeight(null);
		
		int x = 0;
		int y = 0;
		int x2 = 0;
		int y2 = 0;
		
		// Fit the image into the 400x400 area, centred along the shorter side
		if(width>height) {
			x = 0;
			x2 = 400;
			// For example, an 800x400 image is drawn 200 px tall, so dif is (400-200)/2 = 100 and
			// the image spans y 100 to 300.
			int dif = (int)((400.f-height/(width/400.f))/2.f);
			y = dif;
			y2 = 400-dif;
		}
		else {
			y = 0;
			y2 = 400;
			int dif = (int)((400.f-width/(height/400.f))/2.f);
			x = dif;
			x2 = 400-dif;
		}
		
		g.drawImage(ImageResizer.sourceImage, x, y, x2, y2, 0, 0, (int)width, (int)height, null);
		
		g.setColor(Color.RED);
		// Subtracting 1 makes the outline cover exactly the rectangle's own pixels.
		g.drawRect(ImageResizer.previewRect.x, ImageResizer.previewRect.y, ImageResizer.previewRect.width-1, ImageResizer.previewRect.height-1);
	}
}
