/*
 * Callbacks for grid cell resize, move, selection and value edits, each addressed by row and
 * column.
 */
package com.taltetec.G4100.ui.grid;

public interface GridListener {
	void resizeCell(int r, int c);
	void moveCell(int r, int c);
	void selectCell(int r, int c);
	void setCellValue(int r, int c, int value, boolean final_edit);
}
