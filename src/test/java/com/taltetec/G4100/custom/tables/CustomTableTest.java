/*
 * Stores a custom table definition and two column rows, runs the column editor's save, and then
 * finds the new section among the session's sections. It checks that the section is registered,
 * inserts a record into it and reads that record back. The definition's id keys the columns and
 * names the table, so the steps must run in this order.
 */
package com.taltetec.G4100.custom.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CustomTableDefinition;
import com.taltetec.G4100.tables.CustomTableLines;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A custom table defined (its definition and two columns stored as the column editor stores them),
 * saved through the column editor the custom tables window opens, and then used: its table exists
 * and takes a record.
 */
class CustomTableTest {

	@BeforeAll
	static void open() {
		// Skipped without a display, since the test builds the column editor panel.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		ThemeManager.applyTheme();
	}

	/**
	 * The row takes the first four columns of CustomTableLines in order (table id, name,
	 * definition text, position), so the values must be added in that same order.
	 */
	static void addColumn(LongValue table, String name, String definition, int position) {
		Vector columns = new Vector();
		for (int i = 0; i < 4; i++)
			columns.add(CustomTableLines.getInstance().getColumn(i));
		Vector values = new Vector();
		values.add(table);
		values.add(new TextValue(name));
		values.add(new TextValue(definition));
		values.add(new IntValue(position));
		DatabaseSession.getInstance().insertRecord(CustomTableLines.getInstance(), columns, values, false);
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void definedTableIsCreatedOnSaveAndTakesRecords() throws Exception {
		DatabaseSession session = DatabaseSession.getInstance();
		CustomTableDefinition definitions = CustomTableDefinition.getInstance();
		Vector fields = new Vector();
		fields.add(definitions.getItem(0));
		fields.add(definitions.getItem(1));
		Vector values = new Vector();
		values.add(new TextValue("Maquinas " + System.nanoTime() % 100000));
		values.add(new BooleanValue(true));
		// insertRecord returns the new definition's id, which keys both columns and names the
		// created table.
		LongValue id = session.insertRecord(definitions, fields, values, false);
		addColumn(id, "Modelo", "c_1@@1@@20@@", 1);
		addColumn(id, "Activa", "c_2@@0@@true", 2);

		ColumnEditorPanel editor = new ColumnEditorPanel(id);
		// saveColumns is reached by reflection with setAccessible, because it can't be called
		// directly from here.
		Method save = ColumnEditorPanel.class.getDeclaredMethod("saveColumns");
		save.setAccessible(true);
		save.invoke(editor);

		Section table = null;
		// The created section is matched by its caption, "tp_" followed by the definition id; null
		// entries in the list are skipped.
		for (Object section : session.sessionHelper.getSections())
			if (section != null && ((Section) section).getCaption().equals("tp_" + id.asText()))
				table = (Section) section;
		assertNotNull(table);
		assertTrue(session.isRegistered(table));
		// The first item's label matches the prefix of the first column's definition text.
		assertEquals("c_1", table.getItem(0).getLabel());

		Vector columns = new Vector();
		columns.add(table.getItem(0));
		Vector row = new Vector();
		row.add(new TextValue("X-200"));
		// Its first record is numbered (a new counter, whose label reads the language setting while
		// the insert holds the connection): it must not wait on itself.
		session.config.refresh(session.config.lookupDescriptor("idioma"));
		session.insertRecord(table, columns, row, false);
		Vector byModel = new Vector();
		byModel.add(new FilterNode(new FilterCondition(table.getItem(0)), new TextValue("X-200")));
		// Exactly one key must match X-200, the record just inserted.
		Vector found = session.findKeys(table, byModel);
		assertEquals(1, found.size());
		LongValue record = (LongValue) found.get(0);
		Vector read = new Vector();
		read.add(new FilterCondition(table.getItem(0)));
		read.add(new FilterCondition(table.getItem(1)));
		Vector stored = session.readRecord(table, read, record);
		assertEquals("X-200", stored.get(0).toString());
		// Only the first column was written, so this insert did not set the TRUE read from the
		// second column.
		assertEquals(Boolean.TRUE, ((com.taltetec.G4100.datetime.Value) stored.get(1)).getValue());
	}
}
