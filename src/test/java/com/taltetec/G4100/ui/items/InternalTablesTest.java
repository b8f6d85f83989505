/*
 * Checks that the internal tables window builds one menu node per table in InternalTableCatalog,
 * and that picking the first node fills its grid with that table's items.
 */
package com.taltetec.G4100.ui.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.tables.InternalTableCatalog;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The internal tables window (Ficheros › Tablas internas): one entry per internal list, whose items it lists when picked. */
class InternalTablesTest {

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		ThemeManager.applyTheme();
	}

	@Test
	void pickedListShowsItsItems() {
		ItemsPanel window = new ItemsPanel();
		assertFalse(window.nodes.isEmpty());
		assertEquals(InternalTableCatalog.getInstance().getTables().size(), window.nodes.size());
		((MenuItem) window.nodes.firstElement()).action.actionPerformed(null);
		TablaBase first = (TablaBase) InternalTableCatalog.getInstance().getTables().firstElement();
		// An empty-text search on the first table gives the expected count, and the next line
		// stops a zero-to-zero match from passing.
		assertEquals(first.search(new TextValue("")).size(), window.table.getRows().size());
		assertFalse(window.table.getRows().isEmpty());
	}
}
