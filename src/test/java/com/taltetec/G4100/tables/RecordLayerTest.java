/*
 * Runs one family record through the DatabaseSession record operations in turn: insertRecord,
 * readRecord, updateRecord, findKeys and delete, with each step checking the effect of the one
 * before. Fields to write are passed as table items in one Vector, with their values in a parallel
 * Vector of the same order. Fields to read are wrapped in FilterCondition, and a filter is a
 * Vector of FilterNode pairs that each join a condition to a value.
 */
package com.taltetec.G4100.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A master-data record (a family) created, read, changed, filtered and deleted through the record layer. */
class RecordLayerTest {

	/**
	 * Opened once before all tests and shared by them through this static field.
	 */
	static DatabaseSession session;

	@BeforeAll
	static void open() {
		session = TestDatabase.open();
	}

	@Test
	void familyCreatedReadChangedFilteredAndDeleted() {
		FamilyTable families = FamilyTable.getInstance();
		// The time-based name makes this record the only one the name filter below can match, and
		// the assertion that one key is found relies on that.
		String name = "fam-" + System.nanoTime();
		Vector fields = new Vector();
		fields.add(families.getItem(0));
		fields.add(families.getItem(2));
		Vector values = new Vector();
		values.add(new TextValue(name));
		values.add(new TextValue("R1"));
		LongValue id = session.insertRecord(families, fields, values, false);
		assertTrue(id.getLong() > 0);

		Vector columns = new Vector();
		columns.add(new FilterCondition(families.getItem(0)));
		columns.add(new FilterCondition(families.getItem(2)));
		// Values come back in the order of columns: the name first, then item 2.
		Vector read = session.readRecord(families, columns, id);
		assertEquals(name, read.get(0).toString());
		assertEquals("R1", read.get(1).toString());

		Vector changed = new Vector();
		changed.add(families.getItem(2));
		Vector newValues = new Vector();
		newValues.add(new TextValue("R2"));
		// Only item 2 is written, and the read that follows reuses columns, so it shows the change
		// while the name stays as it was.
		session.updateRecord(families, id, changed, newValues);
		assertEquals("R2", session.readRecord(families, columns, id).get(1).toString());

		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(families.getItem(0)), new TextValue(name)));
		Vector found = session.findKeys(families, filter);
		assertEquals(1, found.size());
		assertEquals(id.getLong(), ((LongValue) found.get(0)).getLong());

		Vector byId = new Vector();
		// The delete is filtered on the table's id field, so it removes only the row created
		// above.
		byId.add(new FilterNode(new FilterCondition(families.getIdField()), id));
		session.delete(families, byId);
		// The same name filter now returns no key.
		assertEquals(0, session.findKeys(families, filter).size());
	}
}
