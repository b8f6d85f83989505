/*
 * Drives dashboards end to end on the tests' database: each test writes a dashboard, then a
 * dashboard line pointing at a report, then opens it. The first test fills a chart's points by
 * hand and reads them back from the table that ChartBrowser builds, one row per client and one
 * column per year. The second test saves a pivot distribution of markets by zone after its chart
 * window has been opened and closed, adds a bar line for it, runs the dashboard and compares the
 * drawn bars with the pivot's own labels and values. Both tests share the session and the company
 * set up once before them.
 */
package com.taltetec.G4100.a.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report2.PivotReport;
import com.taltetec.G4100.tables.CommandReports;
import com.taltetec.G4100.tables.Markets;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DashboardTable;
import com.taltetec.G4100.tables.Section;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JTable;

import javafx.embed.swing.JFXPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A dashboard (Informes›Cuadros de mando, 2002, run button) with one chart line: the points the
 * chart keeps for the company (Chart.loadRows) laid out by ChartBrowser into the chart's table.
 */
class DashboardChartTest {

	/**
	 * Shared by every test and by lastId; set once in logIn.
	 */
	static DatabaseSession db;

	/**
	 * Charts read the global company, so one is created when the database has none and a new
	 * CompanySelector is installed as the session's reader so that it picks that company up.
	 */
	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		db = TestDesktop.logIn();
		if (CompanySelector.getGlobalCompany() == null) {
			Vector keys = new Vector();
			keys.add(CompanyEntity.getInstance().getField(0));
			Vector values = new Vector();
			values.add(new TextValue("Empresa de pruebas"));
			db.insert(CompanyEntity.getInstance(), keys, values, false);
			db.reader = new CompanySelector(db, null);
		}
	}

	/**
	 * Lists every key of the table with no filter and takes the last one, which the test treats as
	 * the record just inserted.
	 */
	static LongValue lastId(Section table) {
		Vector ids = db.findKeys(table, new Vector());
		return (LongValue) ids.lastElement();
	}

	@Test
	void topClientsChartShowsItsPointsPerClient() {
		Vector keys = new Vector();
		keys.add(DashboardTable.getInstance().getField(0));
		Vector values = new Vector();
		values.add(new TextValue("Ventas"));
		db.insert(DashboardTable.getInstance(), keys, values, false);
		LongValue dashboard = lastId(DashboardTable.getInstance());

		// Dashboard line: field 0 links it to the dashboard and field 1 holds 2; the loop puts 0
		// in fields 4 and 5 and 1 in fields 6 and 7 (4 and 5 are below 6, 6 and 7 are not).
		CommandReports lines = CommandReports.instance();
		keys = new Vector();
		values = new Vector();
		keys.add(lines.getField(0));
		values.add(dashboard);
		keys.add(lines.getField(1));
		values.add(new LongValue(2L));
		for (int field = 4; field <= 7; field++) {
			keys.add(lines.getField(field));
			values.add(new IntValue(field < 6 ? 0 : 1));
		}
		db.insert(lines, keys, values, false);
		// The new line's key is found by filtering the lines on this dashboard and taking the last
		// one.
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(lines.getField(0)), dashboard));
		LongValue line = (LongValue) db.findKeys(lines, filter).lastElement();

		// The factory picks the chart class from the line's settings; the assertion pins the value
		// 2 written above to TopClientsReport.
		Chart chart = Chart.create(line);
		assertTrue(chart instanceof TopClientsReport);
		Vector points = new Vector();
		// Each point is client, year, amount; the amount is built as the whole number times
		// 1000000 with the second argument 0.
		for (Object[] point : new Object[][] {{"Ana", "2025", 100}, {"Ana", "2026", 300}, {"Luis", "2025", 50}, {"Luis", "2026", 20}}) {
			points.add(new Vector());
			((Vector) points.lastElement()).add(new TextValue((String) point[0]));
			((Vector) points.lastElement()).add(new TextValue((String) point[1]));
			((Vector) points.lastElement()).add(new DecimalValue((Integer) point[2] * 1000000L, 0));
		}
		chart.loadRows(points);

		ChartBrowser browser = new ChartBrowser(dashboard);
		// The chart's table sits somewhere inside the browser's panel, so find searches the
		// component tree for it.
		JTable table = find(browser.getPanel().getPanel());
		assertNotNull(table, "the chart's table");
		assertEquals(2, table.getModel().getRowCount());
		// Points are pivoted per client, one column per year in the order given: Ana 100 and 300,
		// Luis 50 and 20.
		assertEquals("[Ana, 100, 300]", texts(table, 0));
		assertEquals("[Luis, 50, 20]", texts(table, 1));
	}

	/**
	 * A new line drawing a saved distribution as bars (Barras, 6 x 4), the dashboard opened by its
	 * run button after a chart window (the distribution's Grafica) was seen and closed: its first
	 * run computes the points and draws one bar per row of the distribution.
	 */
	@Test
	void savedDistributionDrawnAsBarsAfterAChartWindowClosed() throws Exception {
		// Two markets in distinct zones so the distribution by field 1 has at least two rows.
		for (String zone : new String[] {"norte", "sur"})
			db.insert(Markets.getInstance(), new Vector(List.of(Markets.getInstance().getField(0), Markets.getInstance().getField(1))),
					new Vector(List.of(new TextValue("mercado " + zone), new TextValue(zone))), false);
		PivotReport report = new PivotReport(Markets.getInstance(), Markets.getInstance().getField(1));
		report.refresh();
		// Frames open before the click, so newWindow can tell which frame the chart button added
		// and close just that one.
		Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		report.getWindow().toolbar.chartButton.getButton().doClick();
		TestDesktop.close(TestDesktop.newWindow(before));

		// The saved distribution record receives the first group's settings, with empty texts and
		// 0 for the remaining arguments.
		LongValue saved = db.insert(SavedDistributionTable.getInstance(), new Vector(List.of(SavedDistributionTable.getInstance().getField(0))),
				new Vector(List.of(new TextValue("Mercados por zona en barras"))), false);
		report.groups.firstElement().saveSettings(db.loadRecord(SavedDistributionTable.getInstance(), saved),
				new TextValue(""), new TextValue(""), new TextValue(""), new IntValue(0));
		LongValue dashboard = db.insert(DashboardTable.getInstance(), new Vector(List.of(DashboardTable.getInstance().getField(0))),
				new Vector(List.of(new TextValue("Mercados"))), false);
		CommandReports lines = CommandReports.instance();
		// Field 0 is the dashboard, field 2 the saved distribution, field 3 is 3, fields 4 and 5
		// are 0, and fields 6 and 7 are 6 and 4, the 6 x 4 size of the bars.
		Vector keys = new Vector(List.of(lines.getField(0), lines.getField(2), lines.getField(3), lines.getField(4), lines.getField(5), lines.getField(6), lines.getField(7)));
		Vector values = new Vector(List.of(dashboard, saved, new LongValue(3L), new IntValue(0), new IntValue(0), new IntValue(6), new IntValue(4)));
		db.insert(lines, keys, values, false);

		before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		MenuActions.showDashboard(dashboard);
		ChildWindow window = TestDesktop.newWindow(before);
		// The bars are drawn in a JavaFX panel inside the new window, so the first JFXPanel found
		// is the one read.
		JFXPanel panel = TestDesktop.find(window.content.getComponent(), JFXPanel.class, p -> true);
		// Expected bars come from the pivot itself (row label, a space, the first value column as
		// a double), since earlier runs may have added more markets to each zone.
		Vector<String> expected = new Vector<>();
		for (int row = 0; row < report.rowLabels.size(); row++)
			expected.add(((Value) report.rowLabels.get(row)).asText() + " " + Double.parseDouble(((Value) ((Vector) report.cellValues.get(0)).get(row)).asText()));
		assertTrue(expected.size() >= 2, "two zones at least");
		assertEquals(expected.toString(), TestDesktop.bars(panel, false));
		TestDesktop.close(window);
	}

	/**
	 * Text of the first three cells of a row as a list, such as "[Ana, 100, 300]".
	 */
	static String texts(JTable table, int row) {
		Vector<String> texts = new Vector<>();
		for (int column = 0; column < 3; column++)
			texts.add(((Value) table.getModel().getValueAt(row, column)).asText());
		return texts.toString();
	}

	/**
	 * Depth-first search that returns the first JTable met, or null when the tree holds none.
	 */
	static JTable find(Component component) {
		if (component instanceof JTable table)
			return table;
		if (component instanceof Container container)
			for (Component child : container.getComponents()) {
				JTable found = find(child);
				if (found != null)
					return found;
			}
		return null;
	}
}
