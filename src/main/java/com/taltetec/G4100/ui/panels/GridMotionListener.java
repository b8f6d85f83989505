package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.ui.grid.GridListener;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Drags go to moveCell and plain moves to resizeCell, using the same gap, margin and scale mapping
 * as GridPressListener.
 */
class GridMotionListener extends MouseMotionAdapter {
	final GridListener handler;
	final CellPainter view;

	GridMotionListener(CellPainter view, GridListener handler) {
		this.view = view;
		this.handler = handler;
	}

	// Arrastrar el ratón. Las coordenadas se calculan una vez escaladas
	@Override
	public void mouseDragged(MouseEvent e) {
		// Swing sends drag events repeatedly while a button is held, so moveCell can receive the
		// same cell many times.
		handler.moveCell((int) ((e.getX() - view.gap) / view.scale), // Columna
				(int) ((e.getY() - view.margin) / view.scale)); // Fila
	}

	// Mover el ratón. Las coordenadas se calculan una vez escaladas
	@Override
	public void mouseMoved(MouseEvent e) {
		handler.resizeCell((int) ((e.getX() - view.gap) / view.scale), // Columna
				(int) ((e.getY() - view.margin) / view.scale)); // Fila
	}
}
