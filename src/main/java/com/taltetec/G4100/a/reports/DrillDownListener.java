package com.taltetec.G4100.a.reports;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on a dashboard chart's title: runs the chart's drill-down action (for a drillable
 * chart, ChartBrowser shows the charts below it).
 */
class DrillDownListener extends MouseAdapter {
	final ChartBrowser browser;
	final Chart chart;

	DrillDownListener(ChartBrowser browser, Chart chart) {
		this.browser = browser;
		this.chart = chart;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (chart.drillAction != null)
			chart.drillAction.actionPerformed(new ActionEvent(browser, ActionEvent.ACTION_PERFORMED, chart.title));
	}
}
