/*
 * Checks a stock count of goods held on deposit, window 1309, from generation through counting to
 * the delivery notes made from it. The test inserts a person's deposit delivery note with two
 * articles and an empty count for that person. Generar recuento must copy each noted quantity into
 * the count lines. A SalesLineEditor then counts each article through its form. Generar albaranes
 * must then write the differences as delivery note lines. The rows and lines helpers turn query
 * rows into sorted text lists, so the assertions do not depend on the order the database returns
 * rows in.
 */
package com.taltetec.G4100.editor;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.TankCountLines;
import com.taltetec.G4100.tables.TankCountTable;
import com.taltetec.G4100.views.StockCountPanel;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Compras › Recuentos de deposito (1309): a count generated from the person's deposit notes, its lines counted and saved one after the other in its line editor, then its delivery notes generated. */
class TankCountLineEditorTest {

	@Test
	void countGeneratedFromTheDepositCountedLineByLineAndItsDeliveryNotesGenerated() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa deposito"));
		// The modulo keeps the series code short while still varying between runs.
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("D" + System.nanoTime() % 100000));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente deposito " + System.nanoTime()));
		// A deposit delivery note (type 2) of 10 and 6 units.
		LongValue note = insert(AlbaranView.getAlbaran(), 0, series, 1, new CalendarDate(true), 2, new LongValue(2L), 3, person);
		LongValue screw = insert(Articles.getInstance(), 0, new TextValue("tornillo deposito"));
		LongValue nut = insert(Articles.getInstance(), 0, new TextValue("tuerca deposito"));
		// Quantities are stored scaled by a million: 10000000 reads back as "10", as count()
		// builds 5 × 1000000 for 5.
		insert(DeliveryNoteLines.getInstance(), 0, note, 1, screw, 2, new DecimalValue(10000000L, 0));
		insert(DeliveryNoteLines.getInstance(), 0, note, 1, nut, 2, new DecimalValue(6000000L, 0));
		LongValue count = insert(TankCountTable.getInstance(), 0, new TextValue("recuento deposito"), 3, person);

		ChildWindow window = TestDesktop.open(1309);
		StockCountPanel panel = (StockCountPanel) window.desktop;
		SwingUtilities.invokeAndWait(() -> panel.openRecord(count));
		JButton generate = TestDesktop.find(window, JButton.class, b -> "Generar recuento".equals(b.getToolTipText()));
		assertNotNull(generate, "no Generar recuento on the record bar");
		SwingUtilities.invokeAndWait(generate::doClick);

		TankCountLines lines = TankCountLines.getInstance();
		Vector columns = new Vector();
		// Items 4, 5 and 6 of the count lines. The expected rows show they hold the counted
		// quantity, the noted quantity and the note.
		for (int i : new int[] { 4, 5, 6 })
			columns.add(new FilterCondition(lines.getItem(i)));
		Vector ofCount = new Vector();
		ofCount.add(new FilterNode(new FilterCondition(lines.getItem(0)), count));
		// Freshly generated, each line has its counted quantity equal to the noted one and no
		// note.
		assertEquals(List.of("[10, 10, ]", "[6, 6, ]"), rows(session, columns, ofCount));

		// The nut and the screw counted one after the other, each with a note: after each save the
		// form is empty and holds no change to ask about.
		SalesLineEditor editor = new SalesLineEditor(panel);
		SwingUtilities.invokeAndWait(() -> {
			// Loading happens on the event thread, and the form is made visible as Editar would,
			// so the form fields below can take input.
			editor.loadLines(count, -1);
			// as the editor's Editar shows its form
			editor.form.setVisible2(true);
		});
		count(session, editor, nut, 5, "una caja rota");
		count(session, editor, screw, 8, "dos sueltas");
		// The nut's counted 5 and the screw's 8 replace the copied values, while the noted 6 and
		// 10 stay.
		assertEquals(List.of("[5, 6, una caja rota]", "[8, 10, dos sueltas]"), rows(session, columns, ofCount));

		// Generar albaranes: each difference on both notes, the screw's lines at position 1 and the nut's at 2.
		JButton deliver = TestDesktop.find(window, JButton.class, b -> "Generar albaranes".equals(b.getToolTipText()));
		SwingUtilities.invokeAndWait(deliver::doClick);
		Vector position = new Vector();
		// Items 2 and 12 of the delivery note lines, read as quantity and position for each
		// article.
		position.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(2)));
		position.add(new FilterCondition(DeliveryNoteLines.getInstance().getItem(12)));
		List<String> screwLines = List.of(), nutLines = List.of();
		// Generation may finish after the click returns, so this polls up to 100 × 100 ms until
		// the nut has its three lines.
		for (int tries = 0; tries < 100 && nutLines.size() < 3; tries++) {
			Thread.sleep(100);
			screwLines = lines(session, position, screw);
			nutLines = lines(session, position, nut);
		}
		// For the screw, 8 counted against 10 noted gives -2 and +2, both at position 1, next to
		// the original 10 at position 0. The rows are sorted as text, so "[10, 0]" falls between
		// "[-2" and "[2".
		assertEquals(List.of("[-2, 1]", "[10, 0]", "[2, 1]"), screwLines);
		// For the nut, 5 counted against 6 noted gives -1 and +1 at position 2.
		assertEquals(List.of("[-1, 2]", "[1, 2]", "[6, 0]"), nutLines);
		TestDesktop.close(window);
	}

	/** Types the article's code, the quantity and a note in the line form and saves it, as Guardar does. */
	static void count(DatabaseSession session, SalesLineEditor editor, LongValue article, long quantity, String note) throws Exception {
		Vector code = new Vector();
		code.add(new FilterCondition(Articles.getInstance().getAuxiliaryField()));
		// The form takes the article's code, which is its auxiliary field, so that code is read
		// from the record before it is typed.
		String articleCode = ((Value) session.readRecord(Articles.getInstance(), code, article).get(0)).asText();
		SwingUtilities.invokeAndWait(() -> {
			editor.form.articleField.setText(articleCode);
			// loadArticle and then updateTheoreticalQty repeat, in the same order, what leaving
			// the code field does, so the form knows the article before the quantity is set.
			editor.loadArticle();
			editor.updateTheoreticalQty();
			editor.form.replaceRadio.setSelected(true);
			// The same millionths scaling as the inserted note lines: 8 becomes 8000000.
			editor.form.quantityField.setValue2(new DecimalValue(quantity * 1000000L, 0));
			editor.form.notesArea.setText(note);
			// Run inside the same event-thread block, right after the save, so the cleared form is
			// checked before anything else can refill it.
			assertTrue(editor.canSave());
			assertEquals("", editor.form.articleField.getText());
			assertEquals("", editor.form.notesArea.getText());
			assertFalse(editor.isEditable());
		});
	}

	/** The delivery note lines of an article: quantity and position. */
	static List<String> lines(DatabaseSession session, Vector columns, LongValue article) {
		Vector ofArticle = new Vector();
		// Restricts the delivery note lines to those whose item 1 is the given article.
		ofArticle.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getItem(1)), article));
		return session.queryFromStart(DeliveryNoteLines.getInstance(), columns, ofArticle).stream()
				.map(row -> ((Vector<Value>) row).stream().map(Value::asText).toList().toString()).sorted().toList();
	}

	/**
	 * Same row formatting as lines(), for the count lines matching the given filters.
	 */
	static List<String> rows(DatabaseSession session, Vector columns, Vector filters) {
		return session.queryFromStart(TankCountLines.getInstance(), columns, filters).stream()
				.map(row -> ((Vector<Value>) row).stream().map(Value::asText).toList().toString()).sorted().toList();
	}
}
