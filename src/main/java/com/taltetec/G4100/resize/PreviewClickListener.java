package com.taltetec.G4100.resize;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.ui.panels.RadioButtonField;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Press and release on the crop preview. A press on an edge, a corner or inside previewRect
 * starts the drag that CropEdgeListener follows (the same 2-pixel hit test as its mouseMoved);
 * the release ends it and renders the new crop into the destination panel in the chosen format.
 * Modes: 0 left-up, 1 left-down, 2 right-down, 3 right-up, 4 left, 5 right, 6 up, 7 down, 8 move.
 */
class PreviewClickListener extends MouseAdapter {
	final RadioButtonField jpgOption;
	final RadioButtonField keepFormatOption;
	final ImageValue src;
	final int width;
	final int height;
	final JPanel resultPanel;

	PreviewClickListener(RadioButtonField jpg, RadioButtonField keepFormat, ImageValue s, int w, int h, JPanel result) {
		jpgOption=jpg;
		keepFormatOption=keepFormat;
		src=s;
		width=w;
		height=h;
		resultPanel=result;
	}

	@Override
	public void mousePressed(MouseEvent me) {
		Rectangle r = ImageResizer.previewRect;
		boolean left = me.getX()>r.x-3 && me.getX()<r.x+3;
		boolean right = me.getX()>r.x+r.width-3 && me.getX()<r.x+r.width+3;
		boolean up = me.getY()>r.y-3 && me.getY()<r.y+3;
		boolean down = me.getY()>r.y+r.height-3 && me.getY()<r.y+r.height+3;
		boolean inside = me.getX()>=r.x && me.getX()<=r.x+r.width && me.getY()>=r.y && me.getY()<=r.y+r.height;
		if(left&&up) ImageResizer.resizeMode=0;
		else if(left&&down) ImageResizer.resizeMode=1;
		else if(right&&down) ImageResizer.resizeMode=2;
		else if(right&&up) ImageResizer.resizeMode=3;
		else if(left) ImageResizer.resizeMode=4;
		else if(right) ImageResizer.resizeMode=5;
		else if(up) ImageResizer.resizeMode=6;
		else if(down) ImageResizer.resizeMode=7;
		else if(inside) ImageResizer.resizeMode=8;
		else ImageResizer.resizeMode=-1;
		// Drag offsets are measured from this point and applied to this copy of the frame.
		ImageResizer.dragOrigin = me.getPoint();
		ImageResizer.bounds = new Rectangle(r);
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		if(ImageResizer.resizeMode==-1) return;
		ImageResizer.resizeMode = -1;
		// Same format rule as the format options: JPG, or a kept JPEG source, renders opaque.
		boolean png = !jpgOption.isSelected2();
		try {
			if (keepFormatOption.isSelected2()) {
				String f = ImageDecoder.detectFormat(ImageIO.createImageInputStream(new ByteArrayInputStream(src.bytes)));
				if (f != null) png = !(f.equalsIgnoreCase("jpg") || f.equalsIgnoreCase("jpeg"));
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		ImageResizer.drawResized(width, height, png, -1, false);
		resultPanel.repaint();
	}
}
