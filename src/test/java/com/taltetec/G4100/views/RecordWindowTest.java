package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The record window of a master-data table, as the menu opens it, with a record entered and saved through it. */
class RecordWindowTest {

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		ThemeManager.applyTheme();
		// The installations the signed-in user may reach, as the login leaves them (here one).
		if (Aplicacion.openWindows == null)
			Aplicacion.openWindows = new Vector(java.util.List.of("test"));
	}

	static BaseField widgetOf(ContextMenu window, Object field) {
		for (BaseField widget : window.actions)
			if (widget.getContext().column == field)
				return widget;
		throw new AssertionError("no widget for " + field);
	}

	@Test
	void newFamilyEnteredAndSavedThenChanged() {
		FamilyTable families = FamilyTable.getInstance();
		ContextMenu window = MenuActions.createViewFor(families);
		assertNotNull(window);
		String name = "win-" + System.nanoTime() % 1000000000L;
		window.createNew();
		assertEquals(2, window.mode);
		// A text row's input is as wide as the column's characters (nombre: 50), not empty.
		assertTrue(((ComponentPanel) widgetOf(window, families.getItem(0)).getComponent()).getComponent().getPreferredSize().width
				> ((ComponentPanel) widgetOf(window, families.getItem(2)).getComponent()).getComponent().getPreferredSize().width);
		widgetOf(window, families.getItem(0)).setValue(new TextValue(name));
		widgetOf(window, families.getItem(2)).setValue(new TextValue(name + "A"));
		window.saveRecord(false);
		assertEquals(1, window.mode);

		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(families.getItem(0)), new TextValue(name)));
		Vector found = DatabaseSession.getInstance().findKeys(families, filter);
		assertEquals(1, found.size());
		LongValue id = (LongValue) found.get(0);
		assertEquals(id.getLong(), ((LongValue) window.selection.get(0)).getLong());

		widgetOf(window, families.getItem(2)).setValue(new TextValue(name + "B"));
		window.saveRecord(false);
		Vector columns = new Vector();
		columns.add(new FilterCondition(families.getItem(2)));
		assertEquals(name + "B", DatabaseSession.getInstance().readRecord(families, columns, id).get(0).toString());

		// The table view, filtered by the name, lists only this record.
		window.showTable(filter);
		assertEquals(3, window.mode);
		assertEquals(1, window.selection2.getDisplayed().size());
		Vector listed = window.selection2.getAllKeys();
		assertEquals(1, listed.size());
		assertEquals(id.getLong(), ((LongValue) listed.get(0)).getLong());
	}

	/** Primero and Ultimo load the first and the last record, past which Anterior and Siguiente stay; Recargar keeps the record and the window closes. */
	@Test
	void firstAndLastLoadOneRecordEach() {
		FamilyTable families = FamilyTable.getInstance();
		ContextMenu window = MenuActions.createViewFor(families);
		for (String name : new String[] {"nav-a", "nav-b"}) {
			window.createNew();
			widgetOf(window, families.getItem(0)).setValue(new TextValue(name));
			window.saveRecord(false);
		}
		window.first();
		assertEquals(1, window.mode);
		long first = ((LongValue) window.selection.get(0)).getLong();
		window.previous();
		assertEquals(first, ((LongValue) window.selection.get(0)).getLong());
		window.last();
		long last = ((LongValue) window.selection.get(0)).getLong();
		assertTrue(last != first);
		window.next();
		window.refresh();
		assertEquals(last, ((LongValue) window.selection.get(0)).getLong());
		assertTrue(window.cancel2());
	}

	/** A person's country: the default shown (724, España) and a typed code past the number of countries (840) are both saved. */
	@Test
	void countryCodesAboveTheCountOfCountriesAreSaved() {
		PersonaTable people = PersonaTable.getInstance();
		ContextMenu window = MenuActions.createViewFor(people);
		Vector columns = new Vector();
		columns.add(new FilterCondition(people.getItem(6)));
		for (int country : new int[] {724, 840}) {
			window.createNew();
			widgetOf(window, people.getItem(0)).setValue(new TextValue("pais-" + country));
			if (country != 724)
				widgetOf(window, people.getItem(6)).setValue(new NumericValue(country));
			window.saveRecord(false);
			LongValue id = (LongValue) window.selection.get(0);
			assertEquals(country, ((ReferenceValue) DatabaseSession.getInstance().readRecord(people, columns, id).get(0)).getValue6());
		}
	}

	/** The toolbar's Buscar opens the search of the window's records, not the quick entry that makes one. */
	@Test
	void theSearchButtonOpensTheRecordSearch() throws Exception {
		ContextMenu window = MenuActions.createViewFor(FamilyTable.getInstance());
		String title = TestDesktop.question(() -> window.panel.getHeader().searchButton2.getButton().doClick());
		assertTrue(title.startsWith(Messages.format("buscarFichasDe1", new String[] {""})), title);
	}

	/** Editar on a view loaded by its key (as a lookup or a save leaves it) opens the view designer on the desktop. */
	@Test
	void editOnALoadedViewOpensTheDesigner() throws Exception {
		TestDesktop.logIn();
		LongValue view = TestDatabase.insert(TableView.getInstance(), 0, new LongValue(57), 1, new TextValue("vista-" + System.nanoTime() % 1000000L));
		ContextMenu window = MenuActions.createViewFor(TableView.getInstance());
		window.openRecord(view);
		javax.swing.JButton edit = TestDesktop.find(window.getPanelLayout().getToolBar(), javax.swing.JButton.class, b -> Messages.get("editar").equals(b.getToolTipText()));
		java.util.Set<javax.swing.JInternalFrame> before = new java.util.HashSet<>(java.util.Arrays.asList(TestDesktop.frames()));
		javax.swing.SwingUtilities.invokeAndWait(edit::doClick);
		com.taltetec.G4100.desktop.ChildWindow designer = TestDesktop.newWindow(before);
		assertNotNull(designer);
		assertEquals(Messages.format("editor1", new String[] {Messages.get("vistas")}), TestDesktop.title(designer));
		TestDesktop.close(designer);
	}

	/** The company form (the start-up wizard's first page opens it): its rows match their fields' types. */
	@Test
	void companyFormBuildsWithItsTaxRows() {
		CompanyEntity companies = CompanyEntity.getInstance();
		ContextMenu window = MenuActions.createViewFor(companies);
		assertNotNull(window);
		assertNotNull(widgetOf(window, companies.getItem(38)));
		assertNotNull(widgetOf(window, companies.getItem(17)));
	}
}
