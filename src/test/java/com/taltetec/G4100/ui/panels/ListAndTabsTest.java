package com.taltetec.G4100.ui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The list grid with its row check boxes and filter bar, and the tab strip of the record windows. */
class ListAndTabsTest {

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		ThemeManager.applyTheme();
	}

	/** A row ticked while the filter bar hides others is marked, and the marked rows' totals and listeners follow. */
	@Test
	void aRowTickedInAFilteredListIsMarkedAndCounted() throws Exception {
		DataTablePanel2 list = new DataTablePanel2(new Vector(List.of("", "Nombre")), 1);
		list.setCheckColumn(0);
		Vector rows = new Vector();
		for (String name : new String[] {"uno", "dos", "tres"})
			rows.add(new Vector(List.of(new TextValue(name))));
		list.setRows(rows);
		int[] refreshed = {0};
		list.addRefreshListener(e -> refreshed[0]++);
		SwingUtilities.invokeAndWait(() -> {
			list.filterFields.get(1).setText("dos");
			KeyEvent typed = new KeyEvent(list.filterFields.get(1), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_S, 's');
			for (KeyListener listener : list.filterFields.get(1).getKeyListeners())
				listener.keyReleased(typed);
			refreshed[0] = 0;
			list.table.setRowSelectionInterval(0, 0);
		});
		assertEquals(1, list.table.getRowCount());
		assertTrue(((BooleanValue) list.tableModel.getValueAt(1, 0)).getBoolean());
		assertTrue(refreshed[0] > 0, "the listeners hear of the ticked row");
	}

	/** An arrow key released in the filter bar leaves the list and its selected row as they are. */
	@Test
	void anArrowKeyInTheFilterBarKeepsTheSelectedRow() throws Exception {
		DataTablePanel2 list = new DataTablePanel2(new Vector(List.of("Nombre")), 0);
		Vector rows = new Vector();
		for (String name : new String[] {"uno", "dos", "tres"})
			rows.add(new Vector(List.of(new TextValue(name))));
		list.setRows(rows);
		SwingUtilities.invokeAndWait(() -> {
			list.table.setRowSelectionInterval(1, 1);
			KeyEvent arrow = new KeyEvent(list.filterFields.get(0), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener listener : list.filterFields.get(0).getKeyListeners())
				listener.keyReleased(arrow);
		});
		assertEquals(1, list.table.getSelectedRow());
	}

	/** Closing a tab while a later one is hidden keeps that same tab hidden. */
	@Test
	void closingATabKeepsALaterHiddenTabHidden() throws Exception {
		TabbedPanel tabs = new TabbedPanel(e -> {});
		for (String title : new String[] {"Lineas", "Cobros", "Firmas"})
			tabs.addTab2(title, new WatermarkedPanel());
		tabs.setTabHidden(2, false);
		tabs.removeTab(0);
		JTabbedPane pane = tabs.getTabbedPane();
		// Cobros, then the empty tab of the add button
		assertEquals(2, pane.getTabCount());
		assertEquals("Cobros", pane.getTitleAt(0));
	}
}
