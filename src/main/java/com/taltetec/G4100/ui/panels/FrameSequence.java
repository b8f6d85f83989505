/*
 * Supplies images of consecutive slices of a table as temporary PNG files through the FileProvider
 * interface. The constructor only stores the vectors and bounds that describe the cells.
 * getFile(i) finds where slice i starts by summing the sizes of the earlier slices, then asks the
 * CellPainter owner to render that range. The number of slices is the length of the visible
 * vector.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.support.callbacks.FileProvider;

import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;

class FrameSequence implements FileProvider {
	/**
	 * sizes holds one Integer length per slice, and visible, selected and enabled hold one Boolean
	 * per slice. All the other vectors are handed whole to the renderer.
	 */
	final Vector sizes, xs, ys, widths, heights, rowCounts, colCounts, visible, selected, enabled,
			fills, strokes, fonts, colors, labels, tooltips, values, notes, flags, marks, gradients, fonts2, colors2;
	final int firstRow, lastRow, firstCol, lastCol, scale;
	final int pageIndex;
	final String title;
	final CellPainter owner;

	FrameSequence(CellPainter owner, Vector sizes, Vector xs, Vector ys, Vector widths, Vector heights,
            Vector rowCounts, Vector colCounts, Vector visible, Vector selected, Vector enabled,
			int firstRow, int lastRow, int firstCol, int lastCol, int scale, Vector fills, Vector strokes,
			Vector fonts, Vector colors, Vector labels, Vector tooltips, Vector values, Vector notes,
			Vector flags, Vector marks, Vector gradients, Vector fonts2, Vector colors2,
			int pageIndex, String title) {
		this.owner = owner;
		this.sizes = sizes;
		this.xs = xs;
		this.ys = ys;
		this.widths = widths;
		this.heights = heights;
		this.rowCounts = rowCounts;
		this.colCounts = colCounts;
		this.visible = visible;
		this.selected = selected;
		this.enabled = enabled;
		this.firstRow = firstRow;
		this.lastRow = lastRow;
		this.firstCol = firstCol;
		this.lastCol = lastCol;
		this.scale = scale;
		this.fills = fills;
		this.strokes = strokes;
		this.fonts = fonts;
		this.colors = colors;
		this.labels = labels;
		this.tooltips = tooltips;
		this.values = values;
		this.notes = notes;
		this.flags = flags;
		this.marks = marks;
		this.gradients = gradients;
		this.fonts2 = fonts2;
		this.colors2= colors2;
		this.pageIndex = pageIndex;
		this.title = title;
	}

	@Override
	public File getFile(int i) {
		// i must be below the size of sizes. Example: with sizes 3, 5, 2, slice 2 starts at 3+5=8,
		// and its range ends at 8+2=10.
		int posicionImg = 0; // Posición inicial sumando los tamaños de las anteriores
		for (int j = 0; j < i; j++) {
			posicionImg += ((Integer) sizes.elementAt(j)).intValue();
		}

		// The renderer gets the start and end positions together with the slice index and the
		// total slice count. The image it returns is wrapped in an icon and given to
		// createTempFromDocument with prefix imp_ and suffix .png.
		return FileDialogs.createTempFromDocument("imp_", ".png",
				new ImageValue(new ImageIcon(owner.renderLabel(xs, ys, widths, heights, rowCounts, colCounts,
						posicionImg, posicionImg + ((Integer) sizes.elementAt(i)).intValue(),
						((Boolean) visible.elementAt(i)).booleanValue(),
						((Boolean) selected.elementAt(i)).booleanValue(),
						((Boolean) enabled.elementAt(i)).booleanValue(), firstRow, lastRow, firstCol, lastCol,
						scale, fills, strokes, fonts, colors, labels, tooltips, values, notes, flags, marks,
						gradients, fonts2, colors2, i, visible.size() , pageIndex, title))));
	}

	@Override
	public int getCount() {
		return visible.size();
	}
}
