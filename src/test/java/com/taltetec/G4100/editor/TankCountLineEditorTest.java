package com.taltetec.G4100.editor;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** Compras › Recuentos de deposito (1309): a count generated from the person's deposit notes, a line counted and saved in its line editor. */
class TankCountLineEditorTest {

	@Test
	void countGeneratedFromTheDepositAndALineCountedAndSaved() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa deposito"));
		LongValue series = insert(Series.getInstance(), 0, company, 1, new TextValue("D" + System.nanoTime() % 100000));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente deposito " + System.nanoTime()));
		// A deposit delivery note (type 2) of 10 and 6 units.
		LongValue note = insert(AlbaranView.getAlbaran(), 0, series, 1, new CalendarDate(true), 2, new LongValue(2L), 3, person);
		LongValue screw = insert(Articles.getInstance(), 0, new TextValue("tornillo deposito"));
		LongValue nut = insert(Articles.getInstance(), 0, new TextValue("tuerca deposito"));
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
		for (int i : new int[] { 4, 5, 6 })
			columns.add(new FilterCondition(lines.getItem(i)));
		Vector ofCount = new Vector();
		ofCount.add(new FilterNode(new FilterCondition(lines.getItem(0)), count));
		assertEquals(List.of("[10, 10, ]", "[6, 6, ]"), rows(session, columns, ofCount));

		// The nut counted: 5 units, with a note.
		Vector code = new Vector();
		code.add(new FilterCondition(Articles.getInstance().getAuxiliaryField()));
		String nutCode = ((Value) session.readRecord(Articles.getInstance(), code, nut).get(0)).asText();
		SalesLineEditor editor = new SalesLineEditor(panel);
		SwingUtilities.invokeAndWait(() -> {
			editor.loadLines(count, -1);
			// as the editor's Editar shows its form
			editor.form.setVisible2(true);
			editor.form.articleField.setText(nutCode);
			editor.loadArticle();
			editor.updateTheoreticalQty();
			editor.form.replaceRadio.setSelected(true);
			editor.form.quantityField.setValue2(new DecimalValue(5000000L, 0));
			editor.form.notesArea.setText("una caja rota");
			assertTrue(editor.canSave());
		});
		assertEquals(List.of("[10, 10, ]", "[5, 6, una caja rota]"), rows(session, columns, ofCount));
		TestDesktop.close(window);
	}

	static List<String> rows(DatabaseSession session, Vector columns, Vector filters) {
		return session.queryFromStart(TankCountLines.getInstance(), columns, filters).stream()
				.map(row -> ((Vector<Value>) row).stream().map(Value::asText).toList().toString()).sorted().toList();
	}
}
