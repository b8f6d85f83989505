/*
 * Drives the count window's line editor directly on the event thread, then reads the database to
 * check what it saved. A warehouse, an article and a count are inserted first, and the article's
 * and warehouse's codes are read back through the class-wide session that the login sets. The same
 * line is entered twice, with 7 and then 9 units. The test then expects a single saved line
 * holding 9 and the note, and the article's stock field set to 9.
 */
package com.taltetec.G4100.editor;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The count window (Compras › Recuentos de inventario): a line entered in its line editor is saved and sets the article's stock. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class InventoryCountLineEditorTest {

	/**
	 * Set once by logIn and used both by code and by the test's own queries.
	 */
	static DatabaseSession session;

	@BeforeAll
	static void logIn() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDesktop.logIn();
	}

	/**
	 * Reads one record's auxiliary field as text; the test uses it to get the code a user would
	 * type for the article and for the warehouse.
	 */
	static String code(AttachmentBaseTable table, LongValue record) {
		Vector codeField = new Vector();
		codeField.add(new FilterCondition(table.getAuxiliaryField()));
		return ((Value) session.readRecord(table, codeField, record).get(0)).asText();
	}

	@Test
	void countedQuantitiesEnteredInTheCountWindowAreSavedAndSetTheStock() throws Exception {
		LongValue warehouse = insert(Warehouse.getInstance(), 0, new TextValue("almacen " + System.nanoTime()));
		LongValue article = insert(Articles.getInstance(), 0, new TextValue("contado"));
		String code = code(Articles.getInstance(), article);
		// The combo takes a reference made of the warehouse key, its code as a number and an empty
		// text.
		ReferenceValue warehouseCode = new ReferenceValue(warehouse, new NumericValue(code(Warehouse.getInstance(), warehouse)), new TextValue(""));
		// The count is inserted with field 1 set to a date and field 3 to false; its key is what
		// loadDocument opens below.
		LongValue count = insert(InventoryCountTable.getInstance(), 0, new TextValue("recuento"), 1, new CalendarDate(true), 3, new BooleanValue(false));

		ChildWindow window = TestDesktop.open(1305);
		ContextMenu panel = (ContextMenu) window.desktop;
		LineEditor2 editor = new LineEditor2(panel);
		// A loaded count's line form takes no typing until Nuevo: its Guardar would save nothing.
		SwingUtilities.invokeAndWait(() -> editor.loadDocument(count, -1));
		assertFalse(editor.form.articleField.getTextField().isEnabled());
		// Typed and saved (ENTER) once, then typed again in replace mode: the saved line is rewritten.
		for (long units : new long[] { 7, 9 })
			SwingUtilities.invokeAndWait(() -> {
				editor.loadDocument(count, -1);
				editor.form.setEditable(true);
				editor.form.warehouseCombo.setValue2(warehouseCode);
				editor.form.articleField.setText(code);
				// Leaving the code field loads the article; the quantity's field then shows its theoretical stock.
				editor.loadArticle();
				editor.updateTheoreticalQty();
				// Quantities are held in the long with six decimal places: 9 units is 9 * 1000000
				// = 9000000, the same scale the stock check divides by at the end.
				editor.form.quantityField.setValue2(new DecimalValue(units * 1000000L, 0));
				editor.form.notesArea.setText("estante alto");
				assertTrue(editor.canSave());
			});

		// Fields 5 and 7 of the count's lines are read as text.
		Vector columns = new Vector();
		for (int i : new int[] { 5, 7 })
			columns.add(new FilterCondition(InventoryCountLines.getInstance().getItem(i)));
		Vector lines = new Vector();
		lines.add(new FilterNode(new FilterCondition(InventoryCountLines.getInstance().getItem(0)), count));
		// Only one row, holding 9 and the note, is expected, so the first pass's 7 must not
		// survive as a separate line.
		assertEquals(List.of("[9, estante alto]"), session.queryFromStart(InventoryCountLines.getInstance(), columns, lines).stream()
				.map(row -> ((Vector<Value>) row).stream().map(Value::asText).toList().toString()).toList());
		Vector stock = new Vector();
		stock.add(new FilterCondition(Articles.getInstance().getItem(50)));
		// Field 50 of the article is expected to hold the last counted quantity: 9000000 / 1000000
		// = 9.
		assertEquals(9, ((DecimalValue) session.readRecord(Articles.getInstance(), stock, article).get(0)).getAmount() / 1000000);
		TestDesktop.close(window);
	}
}
