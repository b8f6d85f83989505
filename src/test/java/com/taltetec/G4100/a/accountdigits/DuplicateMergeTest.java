/*
 * Once for the class, sets up a table view of the families listing the field "referencia" and
 * points the families' duplicates setting at it. Families are then inserted through family() with
 * references made new for each run. One test asks FieldChecker which records repeat a checked
 * value. The other merges two duplicates with ItemMerger and counts what is left for their
 * reference. The setting is read through the session's shared configuration, so it is put back
 * after all tests.
 */
package com.taltetec.G4100.a.accountdigits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The duplicate check of a table (the fields listed in the view its duplicates setting names) and
 * the merge of the duplicates it finds into one record.
 */
class DuplicateMergeTest {

	static FamilyTable families;
	static DatabaseSession session;

	@BeforeAll
	static void open() {
		TestDatabase.open();
		session = DatabaseSession.getInstance();
		families = FamilyTable.getInstance();
		// A view of the families listing "referencia", named by the families' duplicates setting.
		Vector fields = new Vector();
		fields.add(TableView.getInstance().getItem(0));
		fields.add(TableView.getInstance().getItem(1));
		Vector values = new Vector();
		values.add(new LongValue(families.id));
		values.add(new TextValue("duplicados"));
		// The view row has item 0 set to the families' table id and item 1 set to its name. Its
		// key is what the line below and the setting refer to.
		LongValue view = session.insertRecord(TableView.getInstance(), fields, values, false);
		Vector lineFields = new Vector();
		lineFields.add(VistaTablaLineas.getVistaTablaLineas().getItem(0));
		lineFields.add(VistaTablaLineas.getVistaTablaLineas().getItem(1));
		Vector line = new Vector();
		line.add(view);
		line.add(new TextValue("referencia"));
		// The view's single line names "referencia", which makes it the only field checked for
		// duplicates.
		session.insertRecord(VistaTablaLineas.getVistaTablaLineas(), lineFields, line, false);
		checkFields(view);
	}

	/** The families' duplicates setting names the view (0: no duplicate check, as other tests expect). */
	static void checkFields(LongValue view) {
		Setting setting = ValueCache.getFilterFor(families);
		Vector levels = new Vector();
		// Only the fourth level holds a value; the first three stay null.
		levels.add(null);
		levels.add(null);
		levels.add(null);
		levels.add(view);
		session.applyLookupDefault(setting, levels);
		// The refresh follows the write so that the session's configuration reads the new value.
		session.config.refresh(setting);
	}

	@AfterAll
	static void close() {
		checkFields(new LongValue(0));
	}

	/**
	 * Inserts a family with its name in item 0 and its reference in item 2, and returns the new
	 * key.
	 */
	static LongValue family(String name, String reference) {
		Vector fields = new Vector();
		fields.add(families.getItem(0));
		fields.add(families.getItem(2));
		Vector values = new Vector();
		values.add(new TextValue(name));
		values.add(new TextValue(reference));
		return session.insertRecord(families, fields, values, false);
	}

	@Test
	void recordsRepeatingACheckedFieldAreFoundButBlankValuesAreNot() {
		// The reference is made new for this run, so rows left by earlier runs cannot add to the
		// single duplicate expected below.
		String reference = "D" + System.nanoTime() % 1000000;
		LongValue first = family("uno", reference);
		LongValue second = family("dos", reference);
		LongValue other = family("tres", reference + "X");
		// Searching from the first record finds only the second one; the record searched from is
		// not returned.
		Vector found = new FieldChecker(families).collectEmptyFieldsFor(first);
		assertEquals(1, found.size());
		assertEquals(second.getLong(), ((LongValue) found.get(0)).getLong());
		// A reference that differs by one trailing letter is not a duplicate.
		assertTrue(new FieldChecker(families).collectEmptyFieldsFor(other).isEmpty());
		LongValue blank = family("cuatro", "");
		family("cinco", "");
		// Two blank references are not treated as repeating each other.
		assertTrue(new FieldChecker(families).collectEmptyFieldsFor(blank).isEmpty());
	}

	@Test
	void duplicatesMergedInBatchLeaveOneRecordWithTheirValues() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		ThemeManager.applyTheme();
		String reference = "M" + System.nanoTime() % 1000000;
		LongValue first = family("alfa", reference);
		LongValue second = family("beta", reference);
		Vector records = new Vector();
		records.add(first);
		records.add(second);
		// performMerge returns true when the merge went through. It is given a ProgressDialog,
		// which is why this test needs a display and the theme.
		assertTrue(ItemMerger.performMerge(families, records, true, true, new ProgressDialog("unir", true, true)));

		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(families.getItem(2)), new TextValue(reference)));
		Vector left = session.findKeys(families, filter);
		// One record is left for the reference, and its key is neither original: the merge writes
		// a new record rather than keeping either one.
		assertEquals(1, left.size());
		long merged = ((LongValue) left.get(0)).getLong();
		assertFalse(merged == first.getLong() || merged == second.getLong());
	}
}
