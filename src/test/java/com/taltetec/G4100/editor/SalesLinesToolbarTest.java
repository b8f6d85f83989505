/*
 * Drives the invoice window (1204) through the toolbar over its line list and checks each button
 * against the database and the windows it opens. The test inserts a company series, a customer and
 * two invoices: the invoice shown gets two lines and the other invoice gets one. The lines'
 * article names are unique, and their values make the Serial column order the reverse of their
 * position order. It then clicks Listado, Reordenar (Cancelar, then Aceptar), Ir a and Papelera in
 * that order. Each time it waits on the Swing event thread before it reads state. The static
 * positions helper reads the lines' stored positions back so the renumbering can be checked.
 */
package com.taltetec.G4100.editor;

import static com.taltetec.G4100.TestDatabase.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.ui.panels.ArticleLinesToolbar;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The toolbar over the lines of Ventas › Facturas: its listing, Reordenar, Ir a and Papelera work on the lines of the invoice shown. */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SalesLinesToolbarTest {

	/** The lines' positions, in the order of these keys. */
	static List<String> positions(InvoiceListView invoices, Vector<LongValue> lines) {
		// Holds a single column, the lines table's first item, so element 0 of each row read is
		// the position compared as text.
		Vector position = new Vector();
		position.add(new FilterCondition(invoices.lineas.getFirstItem()));
		return lines.stream().map(line -> ((Value) DatabaseSession.getInstance().readRecord(invoices.lineas, position, line).get(0)).asText()).toList();
	}

	@Test
	void toolbarListsReordersOpensAndSearchesTheLinesOfTheInvoiceShown() throws Exception {
		// Real windows are opened, so the test is skipped, not failed, without a display.
		assumeFalse(GraphicsEnvironment.isHeadless());
		DatabaseSession session = TestDesktop.logIn();
		// The session's reader is kept here and put back in the finally block, so whatever the
		// steps below leave selected does not carry into later tests.
		CompanySelector before = session.reader;
		LongValue series = TestDesktop.signedIn(insert(CompanyEntity.getInstance(), 0, new TextValue("empresa")), "V");
		LongValue customer = insert(PersonaTable.getPersonaTable(), 0, new TextValue("cliente"));
		InvoiceListView invoices = InvoiceListView.getInvoiceView();
		// Both invoices share series and customer, so only the key tells their lines apart in the
		// listing.
		LongValue shown = insert(invoices, 0, series, 1, new CalendarDate(true), 3, customer);
		LongValue other = insert(invoices, 0, series, 1, new CalendarDate(true), 3, customer);
		// The nanoTime suffix keeps the article names unique across runs, so the text field search
		// under Ir a matches this run's article only.
		String[] names = { "tornillo " + System.nanoTime(), "tuerca " + System.nanoTime() };
		// the first line in position, the last in serial number and in age
		long first = insert(invoices.lineas, 0, shown, 1, insert(Articles.getInstance(), 0, new TextValue(names[0])), 11, new TextValue("z"), 12, new IntValue(1)).getLong();
		long second = insert(invoices.lineas, 0, shown, 1, insert(Articles.getInstance(), 0, new TextValue(names[1])), 11, new TextValue("a"), 12, new IntValue(2)).getLong();
		// Maps each line key to its article's name, so the Ir a step can check whichever line ends
		// up in row 0.
		Map<Long, String> articleOf = Map.of(first, names[0], second, names[1]);
		// A line of the other invoice: the listing below must still count 2, not 3.
		insert(invoices.lineas, 0, other, 12, new IntValue(1));

		ChildWindow window = TestDesktop.open(1204);
		try {
			// ContextMenu keeps its editors in a private field, read through reflection;
			// orElseThrow fails the test if no SalesLineEditor2 is bound to the window.
			java.lang.reflect.Field bindings = ContextMenu.class.getDeclaredField("bindings");
			bindings.setAccessible(true);
			SalesLineEditor2 editor = (SalesLineEditor2) ((Vector<?>) bindings.get(window.desktop)).stream().filter(SalesLineEditor2.class::isInstance).findFirst().orElseThrow();
			ArticleLinesToolbar toolbar = editor.toolbar.listView;
			SwingUtilities.invokeAndWait(() -> ((ContextMenu) window.desktop).openRecord(shown));
			// shown in position order, the order Subir and Bajar move them in
			assertEquals(List.of(first, second), editor.lineList.getDisplayed().stream().map(row -> ((LongValue) ((Vector<?>) row).get(0)).getLong()).toList());

			// Listado de lineas: the shown invoice's two lines, not the other's
			Set<JInternalFrame> open = new HashSet<>(Arrays.asList(TestDesktop.frames()));
			// The listing opens as a new internal frame, found as the one missing from the
			// snapshot taken before the click.
			SwingUtilities.invokeAndWait(toolbar.linesButton.getButton()::doClick);
			ChildWindow listing = TestDesktop.newWindow(open);
			String two = Messages.format("mostrando1registrosDe2", new String[] { "2", "2" });
			// The count label may be filled after the frame appears, so this polls up to 100 × 50
			// ms. The assertion below then reports whatever "Mostrando" text is actually there.
			for (int i = 0; i < 100 && TestDesktop.find(listing, JLabel.class, l -> two.equals(l.getText())) == null; i++)
				Thread.sleep(50);
			assertEquals(two, TestDesktop.find(listing, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Mostrando")).getText());
			TestDesktop.close(listing);

			// Reordenar after a click on the Serial header: the lines numbered in that order; Cancelar leaves them
			JTable grid = TestDesktop.find(editor.lineList.getPanel().getComponent(), JTable.class, t -> true);
			// Sorting runs on the event thread; the header text is matched with ">Serial<" because
			// the column names carry markup around the label.
			SwingUtilities.invokeAndWait(() -> {
				for (int c = 0; c < grid.getColumnCount(); c++)
					if (grid.getColumnName(c).contains(">Serial<"))
						grid.getRowSorter().toggleSortOrder(grid.convertColumnIndexToModel(c));
			});
			// The displayed order is taken after the sort: the second line ("a") now comes before
			// the first ("z").
			Vector<LongValue> order = editor.getDisplayedLines();
			assertEquals(List.of(second, first), order.stream().map(LongValue::getLong).toList());
			JOptionPane question = TestDesktop.awaitDialog(JOptionPane.class, toolbar.sortButton.getButton()::doClick);
			SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.CANCEL_OPTION));
			// An empty invokeAndWait lets the handler queued by the answer finish before the
			// database is read.
			SwingUtilities.invokeAndWait(() -> {});
			// Cancelar leaves the stored positions: the second line stays at 2 and the first at 1.
			assertEquals(List.of("2", "1"), positions(invoices, order));
			JOptionPane again = TestDesktop.awaitDialog(JOptionPane.class, toolbar.sortButton.getButton()::doClick);
			SwingUtilities.invokeAndWait(() -> again.setValue(JOptionPane.OK_OPTION));
			SwingUtilities.invokeAndWait(() -> {});
			// Aceptar renumbers in the sorted order: the second line becomes 1 and the first
			// becomes 2.
			assertEquals(List.of("1", "2"), positions(invoices, order));

			// Ir a: the first line shown opens its article's record window
			SwingUtilities.invokeAndWait(() -> editor.lineList.selectRow(0));
			SwingUtilities.invokeAndWait(() -> {});
			// Whichever line is in row 0 after the sort is the one Ir a must open, so its key is
			// read rather than assumed.
			long selected = ((LongValue) editor.lineList.getCurrentPageKeys().get(0)).getLong();
			open = new HashSet<>(Arrays.asList(TestDesktop.frames()));
			SwingUtilities.invokeAndWait(toolbar.viewButton.getButton()::doClick);
			ChildWindow article = TestDesktop.newWindow(open);
			assertNotNull(TestDesktop.find(article, JTextField.class, f -> articleOf.get(selected).equals(f.getText())), articleOf.get(selected));
			TestDesktop.close(article);

			// Papelera: the search over the invoice's lines (sales lines are deleted for good, so it lists the live ones); Aceptar on one closes it
			JDialog trash = TestDesktop.awaitDialog(toolbar.trashButton.getButton()::doClick, d -> TestDesktop.find(d, JTable.class, t -> t.getRowCount() == 2) != null, 10);
			SwingUtilities.invokeAndWait(() -> {
				TestDesktop.find(trash, JTable.class, t -> true).setRowSelectionInterval(0, 0);
				TestDesktop.find(trash, JButton.class, b -> Messages.get("aceptar").equals(b.getText())).doClick();
			});
			// The dialog closes after Aceptar's handler runs, so its visibility is polled rather
			// than checked once.
			for (int i = 0; i < 100 && trash.isShowing(); i++)
				Thread.sleep(50);
			assertFalse(trash.isShowing());
		} finally {
			// Runs even when an assertion fails, so a broken run does not leave the invoice window
			// open for later tests.
			TestDesktop.close(window);
			session.reader = before;
		}
	}
}
