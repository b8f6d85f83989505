/*
 * On every resize of the watched component, queues a resize of the chart's canvas to the fxPanel's
 * current width and height.
 */
package com.taltetec.G4100.chart;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javafx.application.Platform;

class ChartResizeListener extends ComponentAdapter {

	final ChartPanel chart;

	ChartResizeListener(ChartPanel chart) {
		super();
		this.chart = chart;
		
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Platform.runLater moves the call onto the JavaFX application thread, where canvas
		// drawing must happen.
		Platform.runLater(() -> {
			chart.canvas.resize(chart.fxPanel.getWidth(),
					chart.fxPanel.getHeight());
		});
	}

}
