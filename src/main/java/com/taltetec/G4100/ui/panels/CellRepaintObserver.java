/*
 * Image observer that repaints one JTable cell while an image drawn in it loads or advances
 * frames, so only that cell's rectangle is redrawn.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import javax.swing.JTable;

class CellRepaintObserver implements ImageObserver {
	JTable table;
	int row, column;

	CellRepaintObserver(JTable table, int row, int column) {
		this.table = table;
		this.row = row;
		this.column = column;
	}

	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// Repaints only on a new frame or a completed image, ignoring partial pixel updates.
		if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
			Rectangle cellRect = table.getCellRect(row, column, false);
			table.repaint(cellRect);
		}

		// Returning false ends updates once the image is complete or aborted. Frame-only updates
		// return true so the animation keeps running.
		return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
	}
}
