package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.ui.grid.GridListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class GridPressListener extends MouseAdapter {
	final GridListener handler;
	final CellPainter view;

	GridPressListener(CellPainter view, GridListener handler) {
		this.view = view;
		this.handler = handler;
	}

	// Click de botón. Las coordenadas se calculan sobre la celda con escala
	@Override
	public void mousePressed(MouseEvent e) {
		// Column = (x - gap) / scale, truncated toward zero, e.g. x=50, gap=10, scale=20 gives 2;
		// points just left of gap also give 0.
		handler.setCellValue(e.getButton(),// Qué botón
				(int) ((e.getX() - view.gap) / view.scale), // Columna
				(int) ((e.getY() - view.margin) / view.scale),// Fila
				e.isControlDown());
	}

	// Liberación del botón. Las coordenadas se calculan sobre la celda con escala
	@Override
	public void mouseReleased(MouseEvent e) {
		// Release uses the same mapping as press, so both land on comparable cells.
		handler.selectCell(// seleccionar la celda
				(int) ((e.getX() - view.gap) / view.scale), // Columna
				(int) ((e.getY() - view.margin) / view.scale));// Fila
	}
}
