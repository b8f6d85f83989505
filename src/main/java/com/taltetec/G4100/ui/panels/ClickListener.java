package com.taltetec.G4100.ui.panels;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Click en la tabla
 */
class ClickListener extends MouseAdapter {
	final DataTablePanel2 panel;

	ClickListener(DataTablePanel2 panel) {
		this.panel = panel;
	}

	/**
	 * A left double click notifies listeners unless the column is editable. A right click, single
	 * or double, always notifies the cell right-click listeners.
	 */
	public void mouseClicked(MouseEvent e) {
		// si estamos haciendo doble click con el botón principal del ratón
		if (e.getClickCount() > 1 && e.getButton() == MouseEvent.BUTTON1) {
			Point originalPoint = e.getPoint();
			Point p = originalPoint;
			int tableRow = panel.table.rowAtPoint(p);
			// seleccionamos la fila en la que estamos pinchando
			panel.table.setRowSelectionInterval(tableRow, tableRow);
			int modelColumn = panel.table.convertColumnIndexToModel(panel.table.columnAtPoint(p));
			// si estamos en una celda editable, no avisamos al listener
			if (panel.tableModel.editableColumns == null || !panel.tableModel.editableColumns.contains(modelColumn)) {
				// When locate yields y == -1, x is mapped through indexAt and row listeners get
				// the result. Otherwise x goes unchanged to the cell listeners.
				p = panel.locate(tableRow);
				// si ha pulsado alt, avisamos a los listeners apropiados
				if (e.isAltDown()) {
					// With Alt held, only the y == -1 case notifies anyone, and it goes to the alt
					// listeners instead of the row listeners.
					if (p.y == -1) {
						int sortedViewRow = panel.indexAt(p.x);
						// A -1 from indexAt or from the column lookup suppresses the notification.
						if (sortedViewRow > -1 && modelColumn > -1) {
							for (int i = 0; i < panel.altDoubleClickListeners.size(); i++) {
								panel.altDoubleClickListeners.elementAt(i).dobleClick(sortedViewRow, modelColumn);
							}
						}
					}
				// si no ha pulsado alt, avisamos a los listeners apropiados
				} else {
					if (p.y == -1) {
						int sortedViewRow = panel.indexAt(p.x);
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
		// si estamos pulsando con el botón derecho del ratón
		if (e.getButton() == MouseEvent.BUTTON3) {
			Point originalPoint = e.getPoint();
			Point p = originalPoint;
			int row = panel.table.rowAtPoint(p);
			// Here the row goes straight through indexAt with no locate step. A -1 row or column
			// is passed to listeners unfiltered.
			row = panel.indexAt(row);
			int modelColumn = panel.table.convertColumnIndexToModel(panel.table.columnAtPoint(p));
			for (int i = 0; i < panel.rightClickCellListeners.size(); i++) {
				panel.rightClickCellListeners.elementAt(i).clickDerecho(row, modelColumn);
			}
		}
	}
}
