/*
 * Handles clicks on the table header. A right click on any column except groupColumn notifies the
 * right-click listeners with the model column. Left clicks on groupColumn cycle selectAllState
 * through 0, 1 and 2. States 1 and 2 select every row and 0 clears the selection. Reaching 2 also
 * fires the select-all listeners, and any other button on that column resets the state to 0.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Click en cabecera de la tabla
 */
class HeaderClickListener extends MouseAdapter {
	final DataTablePanel2 panel;

	HeaderClickListener(DataTablePanel2 panel) {
		this.panel = panel;
	}

	public void mouseClicked(MouseEvent e) {
		int column = panel.table.convertColumnIndexToModel(panel.table.getTableHeader().columnAtPoint(e.getPoint()));
		if (e.getButton() == MouseEvent.BUTTON3 && column != panel.groupColumn) {
			for (int i = 0; i < panel.rightClickRowListeners.size(); i++) {
				panel.rightClickRowListeners.elementAt(i).clickDerecho(column);
			}
		}
		if (column == panel.groupColumn) {
			// si ha pulsado el botón derecho del ratón, no seleccionamos todas
			if (e.getButton() == MouseEvent.BUTTON1) {
				// The state wraps after 2: from 2 it becomes 3, and 3 % 3 gives 0. With no rows
				// the state still advances, but the selection is left alone.
				panel.selectAllState = (++panel.selectAllState) % 3;
				if (panel.table.getRowCount() > 0) {
    				if (panel.selectAllState > 0) {
    					panel.table.setRowSelectionInterval(0, panel.table.getRowCount() - 1);
    				} else {
    					panel.table.clearSelection();
    				}
				}
				// actualizamos la presentación de la cabecera
				panel.table.getTableHeader().resizeAndRepaint();	
				if (panel.selectAllState == 2) {
					for (ActionListener l : panel.selectAllListeners) {
						l.actionPerformed(null);
					}					
				}
			} else {
				panel.selectAllState = 0;
				panel.table.clearSelection();
			}
		}
	}
}
