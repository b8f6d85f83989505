/*
 * While the mouse is dragged, reshapes or moves the shared ImageResizer.previewRect starting from
 * ImageResizer.bounds and the pointer offset from ImageResizer.dragOrigin, chosen by
 * ImageResizer.resizeMode. While the mouse moves, sets a cursor by where the pointer sits relative
 * to the rectangle's edges. The mode, origin and bounds are only read here.
 */
package com.taltetec.G4100.resize;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

class CropEdgeListener implements MouseMotionListener {
	/**
	 * ratioWidth and ratioHeight give the aspect ratio that resizing keeps.
	 */
	final int ratioWidth;
	final int ratioHeight;
	final JPanel panel;
	
	CropEdgeListener(int cropWidth, int cropHeight, JPanel p) {
		ratioWidth=cropWidth;
		ratioHeight=cropHeight;
		panel=p;
	}
	
	@Override
	public void mouseDragged(MouseEvent me) {
		// A negative mode leaves the rectangle unchanged, but the panel is still repainted.
		if(ImageResizer.resizeMode>-1) {
			Point mouse = me.getPoint();
			int mx = mouse.x-ImageResizer.dragOrigin.x;
			int my = mouse.y-ImageResizer.dragOrigin.y;
			// Keep the crop rectangle at the requested aspect ratio
			float dec = (float)ratioWidth/(float)ratioHeight;
			// Modes 0, 3 and 6 drag the top-left corner by the vertical offset, so the
			// bottom-right corner stays put. With a 4:3 ratio, dragging down 30 px moves x right
			// by 40 px and shrinks the width by 40 px.
			if(ImageResizer.resizeMode==0||ImageResizer.resizeMode==3||ImageResizer.resizeMode==6) {
				ImageResizer.previewRect.y = ImageResizer.bounds.y+my;
				ImageResizer.previewRect.height = ImageResizer.bounds.height-my;
				ImageResizer.previewRect.x = ImageResizer.bounds.x+(int)((float)my*dec);
				ImageResizer.previewRect.width = ImageResizer.bounds.width-(int)((float)my*dec);
			}
			else if(ImageResizer.resizeMode==1||ImageResizer.resizeMode==2||ImageResizer.resizeMode==7) {
				ImageResizer.previewRect.height = ImageResizer.bounds.height+my;
				ImageResizer.previewRect.width = ImageResizer.bounds.width+(int)((float)my*dec);
			}
			else if(ImageResizer.resizeMode==4) {
				ImageResizer.previewRect.x = ImageResizer.bounds.x+mx;
				ImageResizer.previewRect.width = ImageResizer.bounds.width-mx;
				ImageResizer.previewRect.y = ImageResizer.bounds.y+(int)((float)mx/dec);
				ImageResizer.previewRect.height = ImageResizer.bounds.height-(int)((float)mx/dec);
			}
			else if(ImageResizer.resizeMode==5) {
				ImageResizer.previewRect.width = ImageResizer.bounds.width+mx;
				ImageResizer.previewRect.height = ImageResizer.bounds.height+(int)((float)mx/dec);
			}
			// Mode 8 moves the rectangle without resizing it. It never matches the branches above,
			// so using a separate if here does not conflict with them.
			if(ImageResizer.resizeMode==8) {
				ImageResizer.previewRect.x = ImageResizer.bounds.x+mx;
				ImageResizer.previewRect.y = ImageResizer.bounds.y+my;
			}
		}
		
		panel.repaint();
	}

	@Override
	public void mouseMoved(MouseEvent me) {
		// Each edge zone is open on both sides, so it covers the 5 pixels from the edge minus 2 to
		// the edge plus 2.
		boolean left = me.getX()>ImageResizer.previewRect.x-3 && me.getX()<ImageResizer.previewRect.x+3;
		boolean right = me.getX()>ImageResizer.previewRect.x+ImageResizer.previewRect.width-3 && me.getX()<ImageResizer.previewRect.x+ImageResizer.previewRect.width+3;
		boolean up = me.getY()>ImageResizer.previewRect.y-3 && me.getY()<ImageResizer.previewRect.y+3;
		boolean down = me.getY()>ImageResizer.previewRect.y+ImageResizer.previewRect.height-3 && me.getY()<ImageResizer.previewRect.y+ImageResizer.previewRect.height+3;
		boolean inside = me.getX()>=ImageResizer.previewRect.x && me.getX()<=ImageResizer.previewRect.x+ImageResizer.previewRect.width && me.getY()>=ImageResizer.previewRect.y && me.getY()<=ImageResizer.previewRect.y+ImageResizer.previewRect.height;
		// Corners are checked before plain edges, so a corner gets a diagonal cursor rather than a
		// horizontal or vertical one.
		if((left&&up)||(right&&down))panel.setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
		else if((left&&down)||(right&&up))panel.setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
		else if(left||right) panel.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
		else if(up||down)panel.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
		else if(inside)panel.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		else panel.setCursor(Cursor.getDefaultCursor());
	}
}
