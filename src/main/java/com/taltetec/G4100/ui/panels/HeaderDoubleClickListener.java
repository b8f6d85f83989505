package com.taltetec.G4100.ui.panels;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Doble click en la cabecera de una columna.
 */
 class HeaderDoubleClickListener extends MouseAdapter {
	final DataTablePanel2 panel;
	final int column;

	/**
	 * column is fixed at construction, so this listener stays bound to that index even if columns
	 * are later moved.
	 */
	HeaderDoubleClickListener(DataTablePanel2 panel, int column) {
		this.panel = panel;
		this.column = column;
	}

	public void mouseClicked(MouseEvent e) {
		// si se hace doble click en la cabecera, se avisa a los listeners con la fila -1
		if (e.getClickCount() > 1) {
			// Row listeners get row -1 to mark a header double click rather than a data row.
			// Single clicks are ignored.
			for (int i = 0; i < panel.rowDoubleClickListeners.size(); i++) {
				panel.rowDoubleClickListeners.elementAt(i).dobleClick(-1, column);
			}
		}
	}
}
