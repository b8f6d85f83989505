/*
 * Builds an order's record window without the desktop, opens an order in it or starts a new one,
 * and drives a SalesLineEditor2 directly to check which lines and totals reach the database. The
 * BeforeAll step opens the test database, applies the theme, reads a message and gives
 * Aplicacion.openWindows a value if it has none, before any window is built. Each test inserts its
 * own customer, article, company and series, and points the shared session's reader at that
 * company before the order is made. processArticleInput looks up the typed code and prices the
 * line. After canSave the line is expected in the lines table, which the tests query by document
 * or by article.
 */
package com.taltetec.G4100.editor;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The line editor of a sales document's record window: an article code entered becomes a priced line and the totals follow. */
class SalesLineEditor2Test {

	/**
	 * Opened once and shared by all tests; each test replaces its reader with a selector for the
	 * company it inserts.
	 */
	static DatabaseSession session;

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		ThemeManager.applyTheme();
		Messages.get("articulos");
		// A one-entry vector is set only when the field is null, so a value set earlier in the
		// same run is kept.
		if (Aplicacion.openWindows == null)
			Aplicacion.openWindows = new Vector(java.util.List.of("test"));
	}

	/** The article's code, as the line's article field takes it. */
	static String codeOf(LongValue article) {
		Vector codeField = new Vector();
		codeField.add(new FilterCondition(Articles.getInstance().getAuxiliaryField()));
		return ((Value) session.readRecord(Articles.getInstance(), codeField, article).get(0)).asText();
	}

	@Test
	void articleEnteredInTheFormIsSavedAsAPricedLineAndTheOrderTotalled() {
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime()));
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("linea"), 16, new DecimalValue(8000000L, 2), 36, new CurrencyValue(1000L, 2));
		String code = codeOf(article);
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		// The company the session works in, as the start picks it (on an empty database there is none).
		session.reader = new com.taltetec.G4100.company.CompanySelector(session, company);
		// The series code gets a suffix from the clock, below 100000, so it varies from run to run
		// on the same database.
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("L" + System.nanoTime() % 100000));
		DocumentoComercial order = OrderDocument.getStandardInstance();
		LongValue doc = insert(order, 0, series, 1, new CalendarDate(true), 3, customer);

		// The order's record window (Ventas › Pedidos) on the order.
		ContextMenu window = MenuActions.createViewFor(order);
		window.openRecord(doc);
		// The window is expected in mode 1 after openRecord on a saved order, before the editor is
		// attached to it.
		assertEquals(1, window.mode);
		SalesLineEditor2 editor = new SalesLineEditor2(order.lineas, window);
		editor.loadLines(doc, -1);
		editor.form.articleField.setText(code);
		editor.form.quantityField.setValue2(new DecimalValue(3000000L, 2));
		// Returns true when the code matches an article, and fills the price from the article's
		// field 16, here 8.00.
		assertTrue(editor.processArticleInput());
		assertEquals("8.00", editor.form.priceField.currentValue().asText());
		assertTrue(editor.canSave());

		Vector lineFields = new Vector();
		for (int i : new int[] { 1, 2, 3, 6 })
			lineFields.add(new FilterCondition(order.lineas.getItem(i)));
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(order.lineas.getItem(0)), doc));
		Vector lines = session.queryFromStart(order.lineas, lineFields, filter);
		assertEquals(1, lines.size());
		Vector line = (Vector) lines.get(0);
		// The line's field 1 is a reference whose key must be the article's key.
		assertEquals(article.getLong(), ((com.taltetec.G4100.datetime.ReferenceValue) line.get(0)).getKey().getLong());
		assertEquals("3 8.00 10", ((Value) line.get(1)).asText() + " " + ((Value) line.get(2)).asText() + " " + ((Value) line.get(3)).asText());
		// The editor's list shows the saved line.
		assertEquals(session.findKeys(order.lineas, filter), editor.getDisplayedLines());
		// 3 units at 8.00 make 24.00, and 10 % on top gives the 26.40 expected in order field 21;
		// that 10 is the article's field 36, which shows up as line field 6 above.
		Vector totals = new Vector();
		totals.add(new FilterCondition(order.getItem(21)));
		assertEquals("26.40", ((Value) session.readRecord(order, totals, doc).get(0)).asText());
	}

	@Test
	void articleCodeCorrectedAfterAWrongOneIsLookedUpAndTheLineSaved() {
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime()));
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("corregido"), 16, new DecimalValue(5000000L, 2), 36, new CurrencyValue(2100L, 2));
		String code = codeOf(article);
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		session.reader = new com.taltetec.G4100.company.CompanySelector(session, company);
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("C" + System.nanoTime() % 100000));
		DocumentoComercial order = OrderDocument.getStandardInstance();
		LongValue doc = insert(order, 0, series, 1, new CalendarDate(true), 3, customer);
		ContextMenu window = MenuActions.createViewFor(order);
		window.openRecord(doc);
		SalesLineEditor2 editor = new SalesLineEditor2(order.lineas, window);
		editor.loadLines(doc, -1);

		// A code no article has: the line says so and is not saved.
		editor.form.articleField.setText("999999999");
		// A false return leaves the not-found message in the notes field, and canSave refuses the
		// line, so nothing is written for the wrong code.
		assertFalse(editor.processArticleInput());
		assertEquals(Messages.get("elArticuloNoExiste"), editor.form.notesField.getText());
		assertFalse(editor.canSave());
		// The right code typed over it on the same line is looked up, and the line is saved.
		editor.form.articleField.setText(code);
		editor.form.quantityField.setValue2(new DecimalValue(2000000L, 2));
		// The same editor is reused: the earlier failure must not block a second lookup, which
		// prices the line at 5.00 from field 16.
		assertTrue(editor.processArticleInput());
		assertEquals("5.00", editor.form.priceField.currentValue().asText());
		assertTrue(editor.canSave());
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(order.lineas.getItem(0)), doc));
		// Exactly one line for the order shows that the failed attempt wrote nothing.
		assertEquals(1, session.findKeys(order.lineas, filter).size());
	}

	/** An article typed on the lines of a new order, before the order is saved: the line's Guardar saves the order, then the line on it. */
	@Test
	void lineTypedOnANewOrderSavesTheOrderAndThenTheLine() throws Exception {
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente " + System.nanoTime()));
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("nueva"), 16, new DecimalValue(2500000L, 2), 36, new CurrencyValue(2100L, 2));
		String code = codeOf(article);
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		session.reader = new com.taltetec.G4100.company.CompanySelector(session, company);
		// The series key is not kept here, unlike in the other tests; the series is inserted for
		// the company the reader now points at.
		insert(Series.getInstance(), 0, company, 1, new TextValue("N" + System.nanoTime() % 100000));
		DocumentoComercial order = OrderDocument.getStandardInstance();
		// The order's record window, with the line editor it builds for its Lineas tab, on a new order.
		ContextMenu window = MenuActions.createViewFor(order);
		// Reflection on the private bindings vector returns the editor the window itself built,
		// not a new one, so the line is tied to the window's unsaved order.
		java.lang.reflect.Field bindings = ContextMenu.class.getDeclaredField("bindings");
		bindings.setAccessible(true);
		SalesLineEditor2 editor = (SalesLineEditor2) ((Vector<?>) bindings.get(window)).stream().filter(SalesLineEditor2.class::isInstance).findFirst().orElseThrow();
		// createNew comes after the editor is found and before the header fields are filled, so
		// the window is on an unsaved order when the line is typed.
		window.createNew();
		java.lang.reflect.Field actions = ContextMenu.class.getDeclaredField("actions");
		actions.setAccessible(true);
		// its customer and tariff, the fields it needs
		LongValue tariff = insert(Rates.getInstance(), 0, new TextValue("tarifa"));
		// The private actions vector holds the header widgets. Each one is cast to BaseField and
		// matched by its column, and only the customer (item 3) and tariff (item 8) ones get a
		// reference with a zero code and an empty text.
		for (Object widget : (Vector<?>) actions.get(window))
			if (((BaseField) widget).getContext().column == order.getItem(3) || ((BaseField) widget).getContext().column == order.getItem(8))
				((BaseField) widget).setValue(new ReferenceValue(((BaseField) widget).getContext().column == order.getItem(3) ? customer : tariff, new NumericValue(0), new TextValue("")));
		editor.form.articleField.setText(code);
		editor.form.quantityField.setValue2(new DecimalValue(3000000L, 2));
		// as the focus leaving the code does: priced with no order yet
		assertTrue(editor.processArticleInput());
		assertTrue(editor.canSave());
		Vector lineFields = new Vector();
		lineFields.add(new FilterCondition(order.lineas.getItem(0)));
		lineFields.add(new FilterCondition(order.lineas.getItem(2)));
		Vector filter = new Vector();
		// The line is found by article (item 1) rather than by document, since the test never
		// holds the new order's key.
		filter.add(new FilterNode(new FilterCondition(order.lineas.getItem(1)), article));
		Vector<Vector> lines = session.queryFromStart(order.lineas, lineFields, filter);
		assertEquals(1, lines.size());
		assertEquals("3", ((Value) lines.get(0).get(1)).asText());
		// Item 0 is the line's order reference; a positive key shows the line points at an order
		// that was saved first.
		assertTrue(((ReferenceValue) lines.get(0).get(0)).getKey().getLong() > 0);
	}
}
