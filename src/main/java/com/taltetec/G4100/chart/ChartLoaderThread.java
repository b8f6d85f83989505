/*
 * Runs a pivot report off the Swing event thread and picks a chart type from the report's row
 * labels and grouping column. It then shows the resulting ChartPanel inside the container.
 * Date-like rows give lines or bars, and several columns give bars. A single column grouped by a
 * list field over provinces or countries gives a map, and anything else a pie. An empty result
 * only marks the status label with a cancel icon.
 */
package com.taltetec.G4100.chart;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.report2.PivotReport;
import com.taltetec.G4100.tables.CountryTypes;
import com.taltetec.G4100.tables.ProvinciaTable;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.SwingUtilities;

class ChartLoaderThread extends Thread {

	final LongValue chartData;
	final WatermarkedPanel container;
	final HelpLabel statusPanel;

	ChartLoaderThread(String name, LongValue chartData, WatermarkedPanel container, HelpLabel statusPanel) {
		super(name);
		this.chartData = chartData;
		this.container = container;
		this.statusPanel = statusPanel;
		
	}

	@Override
	public void run() {
		// The report uses the shared database session and no filter conditions; auto refresh is
		// off and refresh is called once, so the data is loaded before the labels are inspected.
		PivotReport report = new PivotReport(DatabaseSession.getSharedInstance(),
				chartData, false, new Vector<FilterCondition>());
		report.setAutoRefresh(false);
		report.refresh();
		int type = 0;
		// The first row label decides: a DateTime, or a CalendarDate whose mode is neither 5 nor
		// 7, selects lines; a CalendarDate in mode 5 or 7 selects bars.
		if (report.rowLabels.size() > 0
				&& ((report.rowLabels.elementAt(0) instanceof CalendarDate && ((CalendarDate) report.rowLabels
						.firstElement()).getMode() != 5
						&& ((CalendarDate) report.rowLabels.firstElement())
								.getMode() != 7) || report.rowLabels.elementAt(0) instanceof DateTime)) {
			type = 0; // lines
		} else if (report.rowLabels.size() > 0
				&& (report.rowLabels.elementAt(0) instanceof CalendarDate && (((CalendarDate) report.rowLabels
						.firstElement()).getMode() == 5 || ((CalendarDate) report.rowLabels
						.firstElement()).getMode() == 7))) {
			type = 1; // bars
		} else {
			if (report.columnTitles.size() > 1) {
				type = 1; // bars
			} else {
				// With one column and non-date rows, the field of the first group's first column
				// decides: a ProvinciaTable source gives code 5, a CountryTypes source is tested
				// against two shape sets, and any other field gives a pie.
				if ((((FilterCondition) report.groups.firstElement().columns.elementAt(0)).column instanceof ListField)
						&& ((ListField) (((FilterCondition) report.groups.firstElement().columns
								.elementAt(0)).column)).getSource() instanceof ProvinciaTable) {
					type = 5; // provinces map
				} else if ((((FilterCondition) report.groups.firstElement().columns
						.elementAt(0)).column instanceof ListField)
									&& ((ListField) (((FilterCondition) report.groups.firstElement().columns
											.elementAt(0)).column)).getSource() instanceof CountryTypes) {
					// pick the map that leaves fewer labels without a shape
					ExponentialChartShapes expShapes = new ExponentialChartShapes();
					CurveChartShapes curveShapes = new CurveChartShapes();
					int expUnmatched = expShapes.countUnmatched(
							report.rowLabels);
					int curveUnmatched = curveShapes
							.countUnmatched(report.rowLabels);
					// countUnmatched counts row labels whose value is not a shape key, and ties go
					// to code 6: 3 unmatched against 3 gives 6, while 4 against 2 gives 7.
					if (expUnmatched <= curveUnmatched) {
						type = 6; // europe map
					} else {
						type = 7; // world map
					}
				} else {
					type = 4; // pie
				}
			}
		}
		// A chart needs both rows and columns; if either is empty only the status icon changes.
		if (report.rowLabels.size() > 0
				&& report.columnTitles.size() > 0) {
			ChartPanel chart = new ChartPanel(type, null, report.rowLabels,
					report.columnTitles, report.cellValues, false);
			// Clearing first makes the new chart replace any earlier content instead of sitting
			// beside it.
			container.clear();
			container.getPanel().add(chart.getFxPanel(),
					BorderLayout.CENTER);
			// updateUI is queued on the Swing event thread so the container lays itself out again
			// with the new chart.
			SwingUtilities.invokeLater(() -> {
				container.getPanel().updateUI();
			});
		} else {
			statusPanel.getLabel().setIcon(IconLoader.load("cancelar.png").icon);
		}
	}
}
