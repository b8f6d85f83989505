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
import com.taltetec.G4100.tables.CommandReports;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DashboardTable;
import com.taltetec.G4100.tables.Section;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A dashboard (Informes›Cuadros de mando, 2002, run button) with one chart line: the points the
 * chart keeps for the company (Chart.loadRows) laid out by ChartBrowser into the chart's table.
 */
class DashboardChartTest {

	static DatabaseSession db;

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
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(lines.getField(0)), dashboard));
		LongValue line = (LongValue) db.findKeys(lines, filter).lastElement();

		Chart chart = Chart.create(line);
		assertTrue(chart instanceof TopClientsReport);
		Vector points = new Vector();
		for (Object[] point : new Object[][] {{"Ana", "2025", 100}, {"Ana", "2026", 300}, {"Luis", "2025", 50}, {"Luis", "2026", 20}}) {
			points.add(new Vector());
			((Vector) points.lastElement()).add(new TextValue((String) point[0]));
			((Vector) points.lastElement()).add(new TextValue((String) point[1]));
			((Vector) points.lastElement()).add(new DecimalValue((Integer) point[2] * 1000000L, 0));
		}
		chart.loadRows(points);

		ChartBrowser browser = new ChartBrowser(dashboard);
		JTable table = find(browser.getPanel().getPanel());
		assertNotNull(table, "the chart's table");
		assertEquals(2, table.getModel().getRowCount());
		assertEquals("[Ana, 100, 300]", texts(table, 0));
		assertEquals("[Luis, 50, 20]", texts(table, 1));
	}

	static String texts(JTable table, int row) {
		Vector<String> texts = new Vector<>();
		for (int column = 0; column < 3; column++)
			texts.add(((Value) table.getModel().getValueAt(row, column)).asText());
		return texts.toString();
	}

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
