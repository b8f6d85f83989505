/*
 * Tests the POS screen designer against the test database after logging in. The first test creates
 * a screen named Terraza and looks up its key by name. It places a button on the home screen and
 * two on a second screen, Bebidas, saves, and reopens a new editor to see what was stored. The
 * second test creates a screen, two articles and one invoice whose lines sell one article in
 * greater total quantity. It opens the designer through the menu action, runs the usual-articles
 * fill and saves, then reads the saved home screen back to check the order.
 */
package com.taltetec.G4100.layoutEditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.model.ItemList;
import com.taltetec.G4100.core.model.Placement;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.TpvScreen;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The POS screen designer (Ficheros›Pantallas TPV, 1927, edit button): buttons placed on the home
 * screen and on a second screen are saved with the screen record and come back on reopening;
 * only buttons inside the screen's grid are kept; the wand fills the home screen with the usual articles.
 */
class ScreenLayoutEditorTest {

	@Test
	void placedButtonsAreSavedAndReopened() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession db = TestDesktop.logIn();
		Vector keys = new Vector();
		keys.add(TpvScreen.getInstance().getField(0));
		Vector values = new Vector();
		values.add(new TextValue("Terraza"));
		db.insert(TpvScreen.getInstance(), keys, values, false);
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(TpvScreen.getInstance().getField(0)), new TextValue("Terraza")));
		// lastElement picks the last of the matching keys when the name matches more than one
		// screen record.
		LongValue screen = (LongValue) db.findKeys(TpvScreen.getInstance(), filter).lastElement();

		ScreenLayoutEditor editor = new ScreenLayoutEditor(screen);
		assertEquals(6, editor.layout.id);
		((ItemList) editor.layout.attributes.get("")).entries.add(new Placement(0, 0, 2, "Bebidas"));
		ItemList drinks = new ItemList();
		drinks.entries.add(new Placement(1, 2, 2, ""));
		// Of the two Bebidas placements only the first survives reopening. Going by the class
		// description, the one with first argument 9 is dropped for lying outside the screen's
		// grid.
		drinks.entries.add(new Placement(9, 0, 2, ""));
		editor.layout.attributes.put("Bebidas", drinks);
		// saveLayout writes the home screen and the Bebidas screen with the screen record, and the
		// reopened editor reads them back from there.
		editor.saveLayout();

		ScreenLayoutEditor reopened = new ScreenLayoutEditor(screen);
		// Two entries come back: the home screen and Bebidas.
		assertEquals(2, reopened.layout.attributes.size());
		assertEquals(new Placement(0, 0, 2, "Bebidas"), ((ItemList) reopened.layout.attributes.get("")).entries.get(0));
		Vector kept = ((ItemList) reopened.layout.attributes.get("Bebidas")).entries;
		assertEquals(1, kept.size());
		assertEquals(new Placement(1, 2, 2, ""), kept.get(0));
		// permitirCerrar(true) returns true here, because a freshly reopened layout has nothing
		// unsaved.
		assertTrue(reopened.permitirCerrar(true), "unchanged: closes without asking");
	}

	/** Editar › Rellenar › Articulos habituales places the articles sold most, by their invoice lines' quantity, first. */
	@Test
	void usualArticlesFillTheHomeScreenInTheOrderOfTheirSales() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		TestDatabase.insert(TpvScreen.getInstance(), 0, new TextValue("Barra"));
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(TpvScreen.getInstance().getField(0)), new TextValue("Barra")));
		LongValue screen = (LongValue) DatabaseSession.getInstance().findKeys(TpvScreen.getInstance(), filter).lastElement();
		LongValue less = TestDatabase.insert(Articles.getInstance(), 0, new TextValue("Cafe"));
		LongValue most = TestDatabase.insert(Articles.getInstance(), 0, new TextValue("Agua"));
		// one invoice: 900000 of the one, twice 600000 of the other
		LongValue series = TestDatabase.insert(Series.getInstance(), 0, CompanySelector.getGlobalCompany(), 1, new TextValue("B" + System.nanoTime() % 100000));
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		// The invoice belongs to the new series and to a newly inserted customer.
		LongValue invoice = TestDatabase.insert(invoices, 0, series, 3, TestDatabase.insert(PersonaTable.getPersonaTable(), 0, new TextValue("Cliente barra")));
		// Summed per article, the more-sold article totals 1200000 against 900000 for the other,
		// so ordering by summed quantity puts it first even though its single lines are smaller.
		TestDatabase.insert(invoices.lineas, 0, invoice, 1, less, 2, new DecimalValue(900_000_000_000L, 0));
		TestDatabase.insert(invoices.lineas, 0, invoice, 1, most, 2, new DecimalValue(600_000_000_000L, 0));
		TestDatabase.insert(invoices.lineas, 0, invoice, 1, most, 2, new DecimalValue(600_000_000_000L, 0));

		// A snapshot of the open frames lets newWindow pick out the window the menu action opens.
		HashSet before = new HashSet(Arrays.asList(TestDesktop.frames()));
		MenuActions.showPosScreenEditor(screen);
		ChildWindow window = TestDesktop.newWindow(before);
		try {
			// The fill command's button is found by its tooltip, the rellenar message.
			AbstractButton wand = TestDesktop.find(window.getContentPane(), AbstractButton.class, b -> Messages.get("rellenar").equals(b.getToolTipText()));
			SwingUtilities.invokeAndWait(wand::doClick);
			AbstractButton usual = null;
			// Every open window is searched for the usual-articles menu item, and the first match
			// is kept.
			for (Window w : Window.getWindows())
				if (usual == null)
					usual = TestDesktop.find(w, JMenuItem.class, item -> Messages.get("articulosHabituales").equals(item.getText()));
			SwingUtilities.invokeAndWait(usual::doClick);
			AbstractButton save = TestDesktop.find(window.getContentPane(), AbstractButton.class, b -> String.valueOf(b.getToolTipText()).startsWith(Messages.get("guardar")));
			SwingUtilities.invokeAndWait(save::doClick);
		} finally {
			// The designer window is disposed even when a lookup or click fails.
			window.dispose();
		}
		// the home screen's article buttons, in their order (the tests' database may hold other sales)
		List<String> placed = ((Vector<Placement>) ((ItemList) new ScreenLayoutEditor(screen).layout.attributes.get("")).entries).stream()
				.filter(item -> item.level == 1).map(item -> item.label).toList();
		assertTrue(placed.contains(less.asText()), placed.toString());
		// The article with the larger total must come before the other on the home screen.
		assertTrue(placed.indexOf(most.asText()) < placed.indexOf(less.asText()), placed.toString());
	}
}
