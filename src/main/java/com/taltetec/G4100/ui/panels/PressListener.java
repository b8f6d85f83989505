/*
 * On a press that counts as a double or later click, with any mouse button, it selects the row
 * under the pointer and passes the click on unless the column is editable. When the point from
 * panel.locate has y equal to -1, the row listeners get indexAt(p.x). Otherwise the cell listeners
 * get p.x and the model column.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PressListener extends MouseAdapter {
	final DataTablePanel2 panel;

	PressListener(DataTablePanel2 panel) {
		this.panel = panel;
	}

	public void mousePressed(MouseEvent e) {
		// si es un doble click
		if (e.getClickCount() > 1) {
			Point originalPoint = e.getPoint();
			Point p = originalPoint;
			int tableRow = panel.table.rowAtPoint(p);
			// seleccionamos la fila en la que estamos pinchando
			panel.table.setRowSelectionInterval(tableRow, tableRow);
			int modelColumn = panel.table.convertColumnIndexToModel(panel.table.columnAtPoint(p));
			// si no estamos en una celda editable
			if (panel.tableModel.editableColumns == null || !panel.tableModel.editableColumns.contains(modelColumn)) {
				p = panel.locate(tableRow);
				if (p.y == -1) {
					int sortedViewRow = panel.indexAt(p.x);
					// Row listeners are called only when both the translated row and the column
					// were found, since -1 marks a miss.
					if (sortedViewRow > -1 && modelColumn > -1) {
						for (int i = 0; i < panel.rowDoubleClickListeners.size(); i++) {
							panel.rowDoubleClickListeners.elementAt(i).dobleClick(sortedViewRow, modelColumn);
						}
					}
				} else {
					for (int i = 0; i < panel.cellDoubleClickListeners.size(); i++) {
						panel.cellDoubleClickListeners.elementAt(i).dobleClick(p.x, modelColumn);
					}
				}
			}
		}
	}
}
