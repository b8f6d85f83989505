/*
 * Checks the VERI*FACTU record hash, the chained invoice records and the chained event log against
 * one shared database session opened once for the class. The company helper creates a fresh
 * company for each test, so every chain starts empty. register stores an invoice record through
 * applyChanges and RegistrationTask, chaining it to the company's highest-coded record. eventsOf
 * reads the company's events in code order with a fixed column layout that the assertions index
 * into.
 */
package com.taltetec.G4100.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.EventLogTable;
import com.taltetec.G4100.tables.InvoiceRecord;
import com.taltetec.G4100.util.CalculationResult;

import java.util.Vector;

import javax.swing.SortOrder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** VERI*FACTU: the record hash, the chained invoice records and the chained event records, in the tests' database. */
class VerifactuServiceTest {

	/**
	 * Shared by every test and set once in open(); the tables are looked up from this session by
	 * number.
	 */
	static DatabaseSession db;
	static CompanyEntity companies;
	static InvoiceRecord records;
	static EventLogTable events;

	@BeforeAll
	static void open() {
		db = TestDatabase.open();
		// Read once, as the program's menus do before any record is saved: a first read while a
		// code is generated would wait on the session's own lock.
		ValueCache.getByName("idioma");
		// Tables are fetched from the session helper and cast to their types, so a different table
		// under these numbers fails here.
		companies = (CompanyEntity) db.sessionHelper.getTable(86);
		records = (InvoiceRecord) db.sessionHelper.getTable(392);
		events = (EventLogTable) db.sessionHelper.getTable(394);
	}

	/** A company with its VERI*FACTU mode (1 excluded, 2 VERI*FACTU, 3 not VERI*FACTU) and start date. */
	static LongValue company(long mode, CalendarDate start) {
		// Field order pairs with the values below: name, tax id, mode, start date.
		Vector<Field> fields = new Vector<>();
		fields.add(companies.getField(11));
		fields.add(companies.getField(10));
		fields.add(companies.getField(43));
		fields.add(companies.getField(44));
		Vector values = new Vector();
		values.add(new TextValue("Empresa Prueba SL"));
		values.add(new TextValue("89890001K"));
		values.add(new LongValue(mode));
		values.add(start);
		return db.insert(companies, fields, values, false);
	}

	/**
	 * Columns come back in this order: 0 is field 12, 1 is field 17, 2 is field 30, 3 is field 34,
	 * 4 is the code, and 5 to 9 are fields 6, 7, 9, 10 and 11. The tests index rows by these
	 * positions.
	 */
	static Vector<Vector> eventsOf(LongValue company) {
		Vector<FilterCondition> columns = new Vector<>();
		columns.add(new FilterCondition(events.getField(12)));
		columns.add(new FilterCondition(events.getField(17)));
		columns.add(new FilterCondition(events.getField(30)));
		columns.add(new FilterCondition(events.getField(34)));
		columns.add(new FilterCondition(events.getCodeField()));
		columns.add(new FilterCondition(events.getField(6)));
		columns.add(new FilterCondition(events.getField(7)));
		columns.add(new FilterCondition(events.getField(9)));
		columns.add(new FilterCondition(events.getField(10)));
		columns.add(new FilterCondition(events.getField(11)));
		Vector<FilterNode> where = new Vector<>();
		where.add(new FilterNode(new FilterCondition(events.getField(0)), company));
		return db.queryOrderedFull(events, columns, where, 0, new FilterCondition(events.getCodeField()), SortOrder.ASCENDING, false);
	}

	/** Stores one invoice record as submitRecords does: chained to the company's last record by RegistrationTask. */
	static void register(LongValue company, long number, long micros) {
		// The previous record's code and fields 6, 11, 12 and 22 are read, taken from the
		// company's records sorted by code descending, so the task sees the last one stored.
		Vector<FilterCondition> previous = new Vector<>();
		previous.add(new FilterCondition(records.getCodeField()));
		for (int i : new int[] { 6, 11, 12, 22 })
			previous.add(new FilterCondition(records.getField(i)));
		Vector<FilterNode> where = new Vector<>();
		where.add(new FilterNode(new FilterCondition(records.getField(0)), company));
		Vector<FilterCondition> order = new Vector<>();
		order.add(new FilterCondition(records.getCodeField()));
		Vector<SortOrder> direction = new Vector<>();
		direction.add(SortOrder.DESCENDING);
		Vector<Field> fields = new Vector<>();
		fields.add(records.getField(0));
		fields.add(records.getCodeField());
		// This order is the order in which RegistrationTask supplies values, so it has to stay as
		// it is, with 19 to 21 before 14.
		for (int i : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 19, 20, 21, 14, 15, 16, 17, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 34, 18 })
			fields.add(records.getField(i));
		NumericValue[] last = new NumericValue[1];
		// The number is the last digit of the seconds in the timestamp, so it only gives a valid
		// time for 0 to 9. The first amount is micros / 11: 121_000_000 gives 11_000_000, that is
		// 11.00 beside 121.00.
		db.applyChanges(records, previous, where, order, direction, fields,
				new RegistrationTask(last, company, new NumericValue(7), new NumericValue(number), new CalculationResult("2026-12-14T10:00:0" + number, "+01:00"),
						new LongValue(number), new TextValue("Empresa Prueba SL"), new TextValue(""), new TextValue("89890001K"), new TextValue("Cliente SA"),
						new TextValue(""), new TextValue("A00000000"), 1, new CalendarDate("14-12-2026"), new DecimalValue(micros / 11, 2), new DecimalValue(micros, 2), 1, 1, 1, 1, "F1", true, "Venta"));
	}

	@Test
	void recordHashFollowsTheAgencysRecipe() {
		// The worked example of the agency's specification for the first record of a chain.
		assertEquals("3C464DAF61ACB827C65FDA19F352A4E3BDC2C640E9E9FC4CC058073F38F12F60",
				VerifactuService.computeRecordHash("89890001K", "12345678/G33", "01-01-2024", "F1", "12.35", "123.45", "", "2024-01-01T19:20:30+01:00"));
	}

	@Test
	void invoiceRecordsAreChainedAndABrokenHashIsLoggedAsAnEvent() {
		// Mode 2 is VERI*FACTU, with a start date already past.
		LongValue company = company(2, new CalendarDate("01-01-2025"));
		register(company, 1, 121_000_000L);
		// 60_500_000 / 11 = 5_500_000, so this record carries 5.50 beside 60.50.
		register(company, 2, 60_500_000L);
		Vector<FilterCondition> columns = new Vector<>();
		for (int i : new int[] { 22, 26, 11 })
			columns.add(new FilterCondition(records.getField(i)));
		columns.add(new FilterCondition(records.getCodeField()));
		columns.add(new FilterCondition(records.getIdField()));
		Vector<FilterNode> where = new Vector<>();
		where.add(new FilterNode(new FilterCondition(records.getField(0)), company));
		// Ascending by code, so row 0 is the first record registered; columns are fields 22, 26
		// and 11, then the code and the id.
		Vector<Vector> rows = db.queryOrderedFull(records, columns, where, 0, new FilterCondition(records.getCodeField()), SortOrder.ASCENDING, false);
		assertEquals(2, rows.size());
		String first = ((Value) rows.get(0).get(0)).asText();
		// 64 characters, the same length as the hash in the example above.
		assertEquals(64, first.length());
		// The first record has no previous hash, and the second record's previous hash is the
		// first record's own.
		assertEquals("", ((Value) rows.get(0).get(1)).asText());
		assertEquals(first, ((Value) rows.get(1).get(1)).asText());
		// The invoice number joins the 7 given to RegistrationTask with the record number, using a
		// slash.
		assertEquals("7/2", ((Value) rows.get(1).get(2)).asText());
		assertEquals(2, ((NumericValue) rows.get(1).get(3)).getNumber());

		// An intact chain logs nothing.
		VerifactuService.checkChaining(db, company, new NumericValue(2));
		assertTrue(eventsOf(company).isEmpty());

		// A hash changed after the fact is an anomaly of type 01 on that record.
		Vector<Field> hash = new Vector<>();
		hash.add(records.getField(22));
		Vector values = new Vector();
		values.add(new TextValue("0".repeat(64)));
		// Row 1's id, column 4, targets the second record; its hash is overwritten with 64 zeros,
		// so it no longer matches what its fields give.
		db.updateLinks(records, (LongValue) rows.get(1).get(4), hash, values);
		VerifactuService.checkChaining(db, company, new NumericValue(2));
		Vector<Vector> logged = eventsOf(company);
		assertEquals(1, logged.size());
		// Column 0 (field 12) holds "04" and column 1 (field 17) holds "01" for this single event.
		assertEquals("04", ((Value) logged.get(0).get(0)).asText());
		assertEquals("01", ((Value) logged.get(0).get(1)).asText());
	}

	@Test
	void eventsAreNumberedAndChainedByTheirHash() {
		LongValue company = company(2, new CalendarDate("01-01-2025"));
		// Both calls return 0 when the event is stored.
		assertEquals(0, VerifactuService.sendCountsEvent(db, company, 1, 0, 0, 0));
		assertEquals(0, VerifactuService.sendDetailEvent(db, company, "08", new LongValue(0L)));
		Vector<Vector> logged = eventsOf(company);
		assertEquals(2, logged.size());
		Vector first = logged.get(0), second = logged.get(1);
		assertEquals("03", ((Value) first.get(0)).asText());
		// The first event has no previous hash, and the second event's previous hash (field 34) is
		// the first event's hash (field 30).
		assertEquals("", ((Value) first.get(3)).asText());
		assertEquals(1, ((NumericValue) first.get(4)).getNumber());
		assertEquals(2, ((NumericValue) second.get(4)).getNumber());
		assertEquals(((Value) first.get(2)).asText(), ((Value) second.get(3)).asText());
		// Rebuilds the second event's hash from its fields 6 and 7, the company's tax id, "04",
		// the first event's hash, and the timestamp. The timestamp is field 10 with its space
		// turned into T, followed by field 11.
		assertEquals(VerifactuService.computeEventHash(((Value) second.get(5)).asText(), ((Value) second.get(6)).asText(), "89890001K", "04",
				((Value) first.get(2)).asText(), ((String) ((Value) second.get(8)).getValue()).replace(" ", "T") + ((Value) second.get(9)).asText()), ((Value) second.get(2)).asText());
	}

	@Test
	void eventsAreRefusedForExcludedCompaniesAndBeforeTheStartDate() {
		LongValue excluded = company(1, new CalendarDate("01-01-2025"));
		// A company in mode 1 (excluded) gets 2, and one whose start date lies ahead gets 3;
		// neither writes an event.
		assertEquals(2, VerifactuService.sendDetailEvent(db, excluded, "01", new LongValue(0L)));
		LongValue later = company(3, new CalendarDate("01-01-2999"));
		assertEquals(3, VerifactuService.sendDetailEvent(db, later, "01", new LongValue(0L)));
		assertTrue(eventsOf(excluded).isEmpty());
		assertTrue(eventsOf(later).isEmpty());
	}
}
