/*
 * Recomputes the cell layout of a ProportionalGridPanel each time the component it listens to is
 * resized.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class GridResizeListener extends ComponentAdapter {
		
	final ProportionalGridPanel grid;
	
	GridResizeListener(ProportionalGridPanel g)
	{
		grid = g;
	}

	@Override
	public void componentResized(ComponentEvent e) {		
		grid.layoutComponents();
	}
	
	
}
