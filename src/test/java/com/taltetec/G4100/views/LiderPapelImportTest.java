/*
 * Builds a semicolon-separated delivery order of two lines and runs it through the import menu of
 * the Entradas window (1303). It then picks the supplier in the search dialog that follows and
 * checks the delivery note and lines that reach the database. The company, series, supplier and
 * one known article are inserted first, all tagged with a nanoTime suffix so runs don't mix. The
 * test polls the database with short sleeps until the note and both of its lines appear, then
 * reads each line's article code and quantity. The unknown code must end up with an article of its
 * own, while the known code keeps the article inserted here.
 */
package com.taltetec.G4100.views;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.Series;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compras › Entradas, Importar › LiderPapel: a delivery order of two lines, one of an article the
 * program has and one of a code it doesn't know (the supplier's catalogue gives nothing here), is
 * imported as one delivery note of the supplier picked after the file.
 */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class LiderPapelImportTest {

	@Test
	void aDeliveryOrderWithAnUnknownCodeBecomesADeliveryNote(@TempDir File folder) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		// as the sign-in (SessionManager) prepares the file choosers
		FileDialogs.initChoosers();
		String tag = String.valueOf(System.nanoTime() % 1000000000L);
		LongValue company = insert(CompanyEntity.getInstance(), 0, new TextValue("empresa"));
		// The new company becomes the global installation before the import runs, and the series
		// below is inserted for that same company.
		CompanySelector.setGlobalInstallation(session.loadRecord(CompanyEntity.getInstance(), company));
		insert(Series.getInstance(), 0, company, 1, new TextValue("L" + tag.substring(0, 5)));
		LongValue person = insert(PersonaTable.getPersonaTable(), 0, new TextValue("Liderpapel " + tag));
		// The supplier's name is the text typed into the search later, and the tag makes that
		// search return a single row.
		LongValue supplier = insert(ProveedorTable.getInstance(), 0, new TextValue("Liderpapel " + tag), 1, person, 15, new LongValue(4L));
		LongValue known = insert(Articles.getInstance(), 0, new TextValue("Papel " + tag), 1, new TextValue("K" + tag));
		// the order's columns: 2 number, 11 date, 26 code, 27 reference, 28 description, 29 price, 30 quantity, 34 VAT
		StringBuilder csv = new StringBuilder(String.join(";", Collections.nCopies(35, "\"c\"")) + "\n");
		// Each line holds a code, a description, a price with a decimal comma and a quantity; the
		// first code matches the known article and the second matches none.
		for (String[] line : new String[][] { { "K" + tag, "Papel " + tag, "3,10", "20" }, { "U" + tag, "Carpeta " + tag, "2,40", "12" } }) {
			String[] cells = new String[35];
			Arrays.fill(cells, "");
			cells[2] = "P" + tag;
			cells[11] = "14-12-2026";
			cells[26] = line[0];
			cells[28] = line[1];
			cells[29] = line[2];
			cells[30] = line[3];
			cells[34] = "21";
			// Worked example: the first line becomes 35 quoted cells joined by ;, with "P"+tag at
			// 2, 14-12-2026 at 11, "K"+tag at 26, "Papel "+tag at 28, 3,10 at 29, 20 at 30 and 21
			// at 34, and the rest empty, 27 included.
			csv.append("\"").append(String.join("\";\"", cells)).append("\"\n");
		}
		File orders = new File(folder, "DeliveryOrders.csv");
		Files.writeString(orders.toPath(), csv);

		ChildWindow window = TestDesktop.open(1303);
		assertNotNull(window, "Entradas opens");
		AbstractButton importButton = TestDesktop.find(window, AbstractButton.class, b -> "Importar".equals(b.getToolTipText()));
		SwingUtilities.invokeAndWait(importButton::doClick);
		JMenuItem[] entry = new JMenuItem[1];
		SwingUtilities.invokeAndWait(() -> {
			// Importar opens a popup menu, so the entry is looked up in the current menu path; the
			// path is then cleared to close the popup before the entry is clicked on its own.
			for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath())
				if (element instanceof JPopupMenu popup)
					entry[0] = TestDesktop.find(popup, JMenuItem.class, item -> "LiderPapel".equals(item.getText()));
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
		assertNotNull(entry[0], "Importar has LiderPapel");
		// Clicking the entry opens a file chooser, and awaitDialog returns it once it is shown.
		JFileChooser chooser = TestDesktop.awaitDialog(JFileChooser.class, entry[0]::doClick);
		// the supplier is asked for after the file: its name typed in the search, its row double-clicked
		JDialog search = TestDesktop.awaitDialog(() -> {
			// Approving the file leads to the supplier search, which is matched by a title
			// starting with "Buscar fichas".
			chooser.setSelectedFile(orders);
			chooser.approveSelection();
		}, shown -> shown.getTitle().startsWith("Buscar fichas"), 20);
		SwingUtilities.invokeAndWait(() -> TestDesktop.find(search, JTextField.class, any -> true).setText("Liderpapel " + tag));
		JTable table = TestDesktop.find(search, JTable.class, any -> true);
		// Typing filters the results, so the test waits up to 100 × 100 ms for the tagged supplier
		// to be the only row.
		for (int i = 0; i < 100 && table.getRowCount() != 1; i++)
			Thread.sleep(100);
		assertEquals(1, table.getRowCount());
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			Rectangle cell = table.getCellRect(0, 1, true);
			// A full press, release and click with clickCount 2 on column 1 of row 0 delivers the
			// double click that picks the supplier.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
		});

		Vector notes = new Vector();
		notes.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getItem(3)), supplier));
		// Waits up to 200 × 100 ms for a delivery note of this supplier to appear, after which
		// exactly one is required.
		for (int i = 0; i < 200 && session.findKeys(DeliveryNotes.getInstance(), notes).isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(1, session.findKeys(DeliveryNotes.getInstance(), notes).size());
		LongValue note = (LongValue) session.findKeys(DeliveryNotes.getInstance(), notes).firstElement();
		Vector lines = new Vector();
		lines.add(new FilterNode(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(0)), note));
		// The lines are polled separately, up to 100 × 100 ms, until the note has two of them.
		for (int i = 0; i < 100 && session.findKeys(PurchaseDeliveryNoteLineTable.getInstance(), lines).size() < 2; i++)
			Thread.sleep(100);
		Vector fields = new Vector();
		fields.add(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(1)));
		fields.add(new FilterCondition(PurchaseDeliveryNoteLineTable.getInstance().getItem(2)));
		List<String> read = new ArrayList<>();
		for (Object row : session.queryBasic(PurchaseDeliveryNoteLineTable.getInstance(), fields, lines)) {
			Value cell = (Value) ((Vector) row).get(0);
			// The article cell may come back as a ReferenceValue or as a plain LongValue; both
			// yield the article key, whose code in item 1 is then read.
			LongValue article = cell instanceof ReferenceValue reference ? reference.getKey() : (LongValue) cell;
			Vector code = new Vector();
			code.add(new FilterCondition(Articles.getInstance().getItem(1)));
			read.add(((Value) session.readRecord(Articles.getInstance(), code, article).get(0)).asText() + " " + ((Value) ((Vector) row).get(1)).asText());
		}
		// The code-quantity pairs are sorted so the check doesn't depend on query order: "K"+tag
		// sorts first, giving "K… 20" then "U… 12".
		read.sort(null);
		assertEquals(List.of("K" + tag + " 20", "U" + tag + " 12"), read);
		// The first article carrying code "K"+tag must still be the one inserted above.
		assertEquals(known, session.findKeys(Articles.getInstance(), codeIs("K" + tag)).firstElement());
		TestDesktop.close(window);
	}

	/**
	 * Builds a one-condition filter matching articles whose item 1, the code used above, equals
	 * the given text.
	 */
	static Vector codeIs(String code) {
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(Articles.getInstance().getItem(1)), new TextValue(code)));
		return filters;
	}
}
