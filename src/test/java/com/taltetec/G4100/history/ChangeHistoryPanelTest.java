package com.taltetec.G4100.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The change history of one record: its creation and deletion as the record layer logs them. */
class ChangeHistoryPanelTest {

	static DatabaseSession session;

	@BeforeAll
	static void open() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		session = TestDatabase.open();
		ThemeManager.applyTheme();
		ChangeLog log = new ChangeLog(FamilyTable.getInstance());
		if (!session.isRegistered(log))
			session.registerSession(log);
	}

	@Test
	void recordHistoryListsItsCreationAndDeletionAndNoOtherRecord() {
		FamilyTable families = FamilyTable.getInstance();
		Vector fields = new Vector();
		fields.add(families.getItem(0));
		LongValue id = session.insertRecord(families, fields, new Vector(java.util.List.of(new TextValue("borrar " + System.nanoTime()))), false);
		session.insertRecord(families, fields, new Vector(java.util.List.of(new TextValue("otra " + System.nanoTime()))), false);
		// Deleted as the record window deletes it.
		session.queryFlag(families, new Vector(java.util.List.of(id)), false);

		Vector filter = new Vector();
		filter.add(id);
		Vector<Vector<Value>> rows = new ChangeHistoryPanel(families, filter).historyTable.getRows();
		// Columns: counter, linked line, record, field, old value, new value, agent, date.
		// The log keeps the minute, so rows of the same minute come in no set order.
		Set<String> events = new HashSet<>();
		for (Vector<Value> row : rows)
			events.add(row.get(3).asText());
		assertEquals(2, rows.size());
		assertEquals(Set.of(Messages.get("nuevaFicha"), Messages.get("fichaBorrada")), events);
	}
}
