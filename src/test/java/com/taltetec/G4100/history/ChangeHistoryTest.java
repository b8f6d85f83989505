/*
 * Checks that an update made through the database session appears in the family table's change
 * history panel with the field's old and new value. The one-time setup skips the class when there
 * is no display, opens the test database, applies the theme and registers a change log for the
 * family table with the session, so that later updates are logged. The test then inserts a family,
 * changes one of its fields, and scans the panel's rows filtered to that record's key.
 */
package com.taltetec.G4100.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A record's changes logged by the record layer and listed by the change history window of its table. */
class ChangeHistoryTest {

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		ThemeManager.applyTheme();
		// The schema update creates each visible table's change log beside it.
		ChangeLog log = new ChangeLog(FamilyTable.getInstance());
		// The log is registered only when the session reports it is not registered yet, so a setup
		// that runs again against the same session adds it once.
		if (!DatabaseSession.getInstance().isRegistered(log))
			DatabaseSession.getInstance().registerSession(log);
	}

	@Test
	void changeOfAFamilyIsListedWithItsOldAndNewValue() {
		FamilyTable families = FamilyTable.getInstance();
		DatabaseSession session = DatabaseSession.getInstance();
		Vector fields = new Vector();
		fields.add(families.getItem(0));
		fields.add(families.getItem(2));
		Vector values = new Vector();
		// The nanoTime suffix gives each run's family a distinct first field.
		values.add(new TextValue("hist-" + System.nanoTime()));
		// OLD is the value the update replaces, and it must come back as the old value in the
		// history row.
		values.add(new TextValue("OLD"));
		LongValue id = session.insertRecord(families, fields, values, false);
		Vector changed = new Vector();
		changed.add(families.getItem(2));
		Vector newValues = new Vector();
		newValues.add(new TextValue("NEW"));
		// Only field 2 changes, so its old and new value form one logged change.
		session.updateRecord(families, id, changed, newValues);

		Vector filter = new Vector();
		filter.add(id);
		// The filter holds only the new key, so the panel lists only this record's history.
		ChangeHistoryPanel history = new ChangeHistoryPanel(families, filter);
		boolean found = false;
		for (Vector<Value> row : history.historyTable.getRows()) {
			// Columns 4 and 5 hold the old and new value. Any row of the record may match, because
			// creation is logged as rows of its own.
			if (row.get(4).asText().equals("OLD") && row.get(5).asText().equals("NEW"))
				found = true;
		}
		assertTrue(found, "rows: " + history.historyTable.getRows().size());
	}
}
