/*
 * Opens report windows as a user would and checks their titles. Login runs once for the class, and
 * a CompanySelector over a new company record is set when no global company exists. The record
 * helper inserts a row with only field 0 set to a name, then finds its id by filtering on that
 * name. The opened helper notes the open frames, runs the action and returns the window it added.
 * Menu windows are opened by their entry numbers through TestDesktop.open.
 */
package com.taltetec.G4100.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DashboardTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.tables.TpvScreen;
import com.taltetec.G4100.ui.panels.ResultsPanel;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The windows of the reports part as a user opens them: from the menu (distribution of a table,
 * usage control) and from the run and edit buttons of a format, POS screen and dashboard record.
 */
class ReportsMenuTest {

	/**
	 * Set in logIn and shared by the helpers, so record works only after logIn has run.
	 */
	static DatabaseSession db;

	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		db = TestDesktop.logIn();
		// db.reader is replaced only when no global company is set; db must already hold the
		// session, since record inserts through it.
		if (CompanySelector.getGlobalCompany() == null)
			db.reader = new CompanySelector(db, record(CompanyEntity.getInstance(), "Empresa de pruebas"));
	}

	/** A new record of table with this name, made through the session; its id. */
	static LongValue record(Section table, String name) {
		Vector keys = new Vector();
		keys.add(table.getField(0));
		Vector values = new Vector();
		values.add(new TextValue(name));
		db.insert(table, keys, values, false);
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(table.getField(0)), new TextValue(name)));
		// findKeys returns every id whose field 0 equals name, so rows left by earlier runs with
		// the same name also match.
		Vector ids = db.findKeys(table, filter);
		// The last of the matching ids is taken; Vector.lastElement throws NoSuchElementException
		// if nothing matched.
		return (LongValue) ids.lastElement();
	}

	static ChildWindow opened(Runnable action) throws Exception {
		// A snapshot of the frames before the action, so that the frame it adds can be told apart.
		Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		action.run();
		ChildWindow window = TestDesktop.newWindow(before);
		// The action must open a new internal frame, or the test fails here.
		assertNotNull(window, "no window opened");
		return window;
	}

	@Test
	void distributionOfATableFromTheMenu() throws Exception {
		ChildWindow window = TestDesktop.open(1607);
		assertNotNull(window);
		assertEquals("Distribucion de mercados", TestDesktop.title(window));
		// The table distribution window holds its results in a ResultsPanel.
		assertTrue(window.content instanceof ResultsPanel);
	}

	@Test
	void formatEditorFromAFormatRecord() throws Exception {
		LongValue format = record(StoredFormats.getInstance(), "Albaran sencillo");
		// The editor's title joins "Editor formatos: " with the name stored in the format record.
		assertEquals("Editor formatos: Albaran sencillo", TestDesktop.title(opened(() -> MenuActions.showFormatEditor(format))));
	}

	@Test
	void posScreenEditorFromAScreenRecord() throws Exception {
		LongValue screen = record(TpvScreen.getInstance(), "Barra");
		// Unlike the format editor, the POS screen editor's title does not carry the record's
		// name.
		assertEquals("Pantalla TPV", TestDesktop.title(opened(() -> MenuActions.showTpvScreenEditor(screen))));
	}

	@Test
	void dashboardFromADashboardRecord() throws Exception {
		LongValue dashboard = record(DashboardTable.getInstance(), "Ventas");
		// The dashboard window's title is fixed and does not name the dashboard record.
		assertEquals("Cuadro de mando", TestDesktop.title(opened(() -> MenuActions.showAdvancedReports(dashboard))));
	}

	@Test
	void usageControlFromTheHelpMenu() throws Exception {
		// Opened through its menu entry number, like the distribution window above.
		ChildWindow window = TestDesktop.open(2207);
		assertNotNull(window);
		assertEquals("Control de uso", TestDesktop.title(window));
	}
}
