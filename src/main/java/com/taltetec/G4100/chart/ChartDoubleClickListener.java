/*
 * Responds to a double click on a chart by building a second ChartPanel from the same type, title,
 * labels, series and values, and giving it the same stylesheet.
 */
package com.taltetec.G4100.chart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ChartDoubleClickListener extends MouseAdapter {
	
	final ChartPanel chart;

	ChartDoubleClickListener(ChartPanel chart) {
		super();
		this.chart = chart;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A click count above one means a double click; single clicks do nothing.
		if (e.getClickCount() > 1) {
			ChartPanel newChart = new ChartPanel(chart.chartType, chart.title,
					chart.labels, chart.series, chart.values);
			newChart.setStylesheet(chart.stylesheet);
		}
	}
	

}
