/*
 * Tests a record window's table view as the desktop opens it. The cases are ticking and tracing a
 * row, opening it by double click, reloading after a related listing, choosing a saved column
 * layout, the Ver action, and renumbering kit lines when a lines tab is applied. Login runs once
 * for the class, in a BeforeAll that also skips every test on a headless display. Each test tags
 * the rows it inserts with a nanoTime suffix and looks them up by that tag or by their key, so
 * rows left by earlier runs don't change the counts it checks.
 */
package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.editor.CellEditor2;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.Kit;
import com.taltetec.G4100.tables.KitLines;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.VistaTablaLineas;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The table view of a record window, as the menu opens it: a row ticked and traced, its record opened by a double click. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class RecordListingTest {

	@BeforeAll
	static void logIn() {
		// A failed assumption in BeforeAll skips every test of the class, so none of them repeats
		// the check.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
	}

	@Test
	void aDocumentTickedInTheTableViewIsPickedAndOpensOnDoubleClick() throws Exception {
		DocumentEntity documents = DocumentEntity.getInstance();
		String name = "listing-" + System.nanoTime() % 1000000000L;
		LongValue id = TestDatabase.insert(documents, 0, new TextValue(name));
		ChildWindow frame = TestDesktop.open(1801);
		ContextMenu window = (ContextMenu) frame.desktop;
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(documents.getItem(0)), new TextValue(name)));
		// showTable switches the window to its table view, mode 3, showing only the filtered row.
		SwingUtilities.invokeAndWait(() -> window.showTable(filter));
		assertEquals(3, window.mode);

		// The "Sel" header stands over the rows' check boxes, and each header over its values
		// (id, Sel, code, name...).
		JTable table = window.selection2.grid.getTable();
		assertEquals(1, table.getRowCount());
		// Column 1 holds the Sel check box, which comes back as a BooleanValue cell.
		assertInstanceOf(BooleanValue.class, table.getValueAt(0, 1));
		assertTrue(table.getColumnName(3).contains(documents.getItem(0).getDisplayName()));
		assertEquals(name, table.getValueAt(0, 3).toString());

		// Ticking the row picks it for the actions on the picked rows (download, share, trace, sign).
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		// Selecting the row is what ticks it, so getPageKeys then holds just its key.
		assertEquals(List.of(id), window.selection2.getPageKeys());
		// Tracing the picked document, which nothing links to, says so.
		AbstractButton trace = TestDesktop.find(frame, AbstractButton.class, button -> Messages.get("trazabilidad").equals(button.getToolTipText()));
		// question clicks trace and returns the title of the message shown, which must be the
		// informacion one.
		assertEquals(Messages.get("informacion"), TestDesktop.question(trace::doClick));

		// Two MOUSE_CLICKED events, with clickCount 1 then 2, on the code cell in column 2 make
		// the double click; it opens the record in mode 1 with its key first in selection.
		SwingUtilities.invokeAndWait(() -> {
			Rectangle cell = table.getCellRect(0, 2, true);
			for (int clicks = 1; clicks <= 2; clicks++)
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						cell.x + 2, cell.y + 2, clicks, false, MouseEvent.BUTTON1));
		});
		assertEquals(1, window.mode);
		assertEquals(id, window.selection.get(0));
		TestDesktop.close(frame);
	}

	@Test
	void aRelatedListingLeavesTheTableViewsOwnFilterAsItIs() throws Exception {
		Kit kits = Kit.getInstance();
		String name = "rel-" + System.nanoTime() % 1000000000L;
		LongValue kit = TestDatabase.insert(kits, 0, new TextValue(name));
		TestDatabase.insert(KitLines.getInstance(), 0, kit);
		ChildWindow frame = TestDesktop.open(1106);
		ContextMenu window = (ContextMenu) frame.desktop;
		// the kit's name typed in the filter's free text
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(kits.getDescriptionField()), new TextValue(name), 2));
		SwingUtilities.invokeAndWait(() -> window.showTable(filter));
		JTable table = window.selection2.grid.getTable();
		assertEquals(1, table.getRowCount());
		// the listing of the kits' lines, then the kits' table view reloaded on its own filter
		Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		// openListing on item 0, which holds the kit key in KitLines, opens a new frame that is
		// closed straight away.
		SwingUtilities.invokeAndWait(() -> window.openListing(KitLines.getInstance().getItem(0)));
		TestDesktop.close(TestDesktop.newWindow(before));
		// refresh reloads on the view's own filter, so still finding one row shows the listing
		// left that filter as it was.
		SwingUtilities.invokeAndWait(window::refresh);
		assertEquals(1, table.getRowCount());
		TestDesktop.close(frame);
	}

	@Test
	void aTableViewChosenInTheChooserShowsItsColumns() throws Exception {
		String name = "Breve " + System.nanoTime() % 1000000L;
		// A saved table view for the persons table, referenced by its code and named with the tag;
		// its lines give the column paths, ordered by field 9.
		LongValue view = TestDatabase.insert(TableView.getInstance(), 0, new LongValue(PersonaTable.getPersonaTable().code), 1, new TextValue(name));
		String[] paths = {"id", "cod", "nombre", "poblacion"};
		for (int i = 0; i < paths.length; i++)
			TestDatabase.insert(VistaTablaLineas.getVistaTablaLineas(), 0, view, 1, new TextValue(paths[i]), 9, new IntValue(i));
		ChildWindow frame = TestDesktop.open(1001);
		ContextMenu window = (ContextMenu) frame.desktop;
		// The chooser shows saved views as buttons labelled with their names.
		AbstractButton chooser = TestDesktop.find(frame, AbstractButton.class, button -> name.equals(button.getText()));
		SwingUtilities.invokeAndWait(chooser::doClick);
		JTable table = window.selection2.grid.getTable();
		// id, Sel, then the view's code, name and town
		assertEquals(5, table.getColumnCount());
		// Column 4 shows the last path, poblacion, whose header must contain "Poblacion".
		assertTrue(table.getColumnName(4).contains("Poblacion"), table.getColumnName(4));
		TestDesktop.close(frame);
	}

	@Test
	void verOnATickedRowOpensItsTableOnIt() throws Exception {
		DocumentEntity documents = DocumentEntity.getInstance();
		String name = "ver-" + System.nanoTime() % 1000000000L;
		TestDatabase.insert(documents, 0, new TextValue(name));
		ChildWindow frame = TestDesktop.open(1801);
		ContextMenu window = (ContextMenu) frame.desktop;
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(documents.getItem(0)), new TextValue(name)));
		SwingUtilities.invokeAndWait(() -> window.showTable(filter));
		JTable table = window.selection2.grid.getTable();
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		// the grid's own Ver (the record's line tabs have theirs)
		AbstractButton ver = null;
		// Climbs from the table through its parents until a Ver button appears, so the nearest
		// one, the grid's own, is found first.
		for (Container holder = table; ver == null; holder = holder.getParent())
			ver = TestDesktop.find(holder, AbstractButton.class, button -> Messages.get("ver").equals(button.getToolTipText()));
		Set<JInternalFrame> before = new HashSet<>(Arrays.asList(TestDesktop.frames()));
		// "Ver" asks which records to see: the ticked ones themselves, the first choice
		JDialog choice = TestDesktop.awaitDialog(ver::doClick, dialog -> true, 10);
		assertEquals(Messages.get("campo"), choice.getTitle());
		SwingUtilities.invokeAndWait(TestDesktop.find(choice, AbstractButton.class, button -> Messages.get("aceptar").equals(button.getText()))::doClick);
		// The frame added by the click is the window the Ver action opened.
		ChildWindow opened = TestDesktop.newWindow(before);
		// a window of the table, on the ticked records
		assertEquals(TestDesktop.title(frame), TestDesktop.title(opened));
		TestDesktop.close(opened);
		TestDesktop.close(frame);
	}

	@Test
	void aKitsLinesTabStoresTheLinesNumberedInOrder() throws Exception {
		LongValue kit = TestDatabase.insert(Kit.getInstance(), 0, new TextValue("kit-" + System.nanoTime() % 1000000000L));
		KitLines lines = KitLines.getInstance();
		// Positions 0, 5 and 0 are inserted out of order and with a duplicate; after apply they
		// must read 1, 2 and 3.
		for (int position : new int[] {0, 5, 0})
			TestDatabase.insert(lines, 0, kit, 7, new IntValue(position));
		// the tab of the kit's lines, as the table view's menu opens it on the kit
		SwingUtilities.invokeAndWait(() -> {
			// A CellEditor2 over a SortableTable of kits, showing the lines linked through item 0,
			// with a callback that does nothing.
			CellEditor2 tab = new CellEditor2(new SortableTable(Kit.getInstance(), false, (column, row) -> {}, false), lines,
					new FilterCondition(lines.getItem(0)));
			// setValues gives the tab the kit key, and apply then writes its lines back with new
			// positions.
			tab.setValues(new Vector(List.of(kit)));
			tab.apply();
		});
		Vector fields = new Vector();
		fields.add(new FilterCondition(lines.getKeyField()));
		fields.add(new FilterCondition(lines.getItem(7)));
		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(lines.getItem(0)), kit));
		List<Object> positions = new ArrayList<>();
		for (Object row : DatabaseSession.getInstance().queryBasic(lines, fields, filters))
			positions.add(((Value) ((Vector) row).get(1)).getValue());
		// The positions are sorted so the comparison with 1, 2, 3 doesn't depend on query order.
		positions.sort(null);
		assertEquals(List.of(1, 2, 3), positions);
	}
}
