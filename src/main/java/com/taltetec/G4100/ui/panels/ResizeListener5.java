package com.taltetec.G4100.ui.panels;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener5 extends ComponentAdapter {
	final DataTablePanel2 panel;

	ResizeListener5(DataTablePanel2 panel) {
		this.panel = panel;
	}

	/**
	 * Cuando se redimensiona el panel, se reajusta su contenido.
	 */
	public void componentResized(ComponentEvent e) {
		// Runs for every resize event the panel receives, with no coalescing.
		panel.updateColumnWidths();
	}
}
