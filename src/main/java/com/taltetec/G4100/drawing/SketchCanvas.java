/*
 * Keeps a 640 by 480 RGB image that the user draws on with the mouse, and returns the inked region
 * as an ImageValue. The constructor fills the image white, sets a black 5-pixel round stroke, and
 * attaches a CanvasPanel and the press and drag handlers, which read and write image, graphics,
 * drawing and lastPoint directly.
 */
package com.taltetec.G4100.drawing;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class SketchCanvas extends ComponentPanel {
	
	BufferedImage image;
	Graphics2D graphics;
	
	boolean drawing = false;
	Point lastPoint = null;
	
	public SketchCanvas() {
		image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		graphics = image.createGraphics();
		graphics.setColor(Color.white);
		graphics.fillRect(0, 0, 640, 480);
		graphics.setColor(Color.BLACK);		
		graphics.setStroke (new BasicStroke (5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, null, 0.0f));
		
		setComponent(new CanvasPanel(this));
		getComponent2().addMouseListener(new MousePressHandler(this));
		getComponent2().addMouseMotionListener(new MouseDragHandler(this));
		
		setSize2(new Dimension(640, 480));
		
	}

	
	public ImageValue getCroppedDrawing() {
		// bounding box of every pixel that is not white
		int whitecolor = Color.WHITE.getRGB();
		// Each minimum starts at the far edge and each maximum at 0, so a blank image leaves sx
		// above sx2 and null is returned.
		int sx = 639;
		int sx2 = 0;
		int sy = 479;
		int sy2 = 0;
		for(int x = 0; x < 640; x++) {
			for(int y = 0; y < 480; y++) {
				if(image.getRGB(x, y) != whitecolor) {
					if(sx > x) {
						sx = x;
					}
					if(sx2 < x) {
						sx2 = x;
					}
					if(sy > y) {
						sy = y;
					}
					if(sy2 < y) {
						sy2 = y;
					}
				}
			}
		}
		if(sx > sx2 || sy > sy2) {
			return null;
		}
		// Adds one because the bounds are inclusive while drawImage's source corners are
		// exclusive: non-white pixels in x 100 to 149 give a width of 50.
		BufferedImage image2 = new BufferedImage(sx2-sx+1, sy2-sy+1, BufferedImage.TYPE_INT_RGB);
		image2.getGraphics().drawImage(image, 0, 0, image2.getWidth(), image2.getHeight(), sx, sy, sx2+1, sy2+1, null);
		
		return new ImageValue(new ImageIcon(image2));
	}
	
} // SketchCanvas
